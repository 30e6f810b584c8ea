/*
 * Builds a named event from JSON by turning the entries of its shard_actions array into action
 * objects, then runs those actions against a shard instance when triggered.
 */
package me.Ralvimex.shards.events;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.shards.events.actions.ActionSpawnMob;
import me.Ralvimex.shards.events.actions.ActionTarget;
import me.Ralvimex.shards.events.actions.ShardAction;

public class ShardEvent {
    private final String mId;
    private final List<ShardAction> mActions = new ArrayList<>();

    public ShardEvent(Core plugin, JsonElement value) {
        JsonObject object = value.getAsJsonObject();
        mId = object.get("id").getAsString();

        for (JsonElement element : object.getAsJsonArray("shard_actions")) {
            JsonObject actionObject = element.getAsJsonObject();

            // One action object may hold several keys, and each recognised key adds its own
            // action, so spawn_mob and target in one object yield two actions; unknown keys are
            // ignored.
            for (Map.Entry<String, JsonElement> entry : actionObject.entrySet()) {
                switch (entry.getKey()) {
                    case "spawn_mob" -> mActions.add(new ActionSpawnMob(plugin, entry.getValue()));
                    case "target" -> mActions.add(new ActionTarget(entry.getValue()));
                }
            }
        }
    }

    public String getId() {
        return mId;
    }

    /**
     * Actions run in the order they were parsed from the array.
     */
    public void triggerEvent(ShardInstance instance) {
        for (ShardAction action : mActions) {
            action.execute(instance);
        }
    }
}
