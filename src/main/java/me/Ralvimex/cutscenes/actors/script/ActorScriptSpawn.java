/*
 * Script step that spawns an actor at a location. The location is parsed once from JSON and moved
 * into the cutscene's world when the step runs.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ActorScriptSpawn implements ActorScriptAction {
    private final Location mLoc;

    public ActorScriptSpawn(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        mLoc = Utils.getLocation(object.get("location").getAsString(), true, Bukkit.getWorlds().get(0));
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // An actor that is already spawned is left where it is. The stored location is cloned
        // before its world is replaced, so the shared field keeps its first world for later runs.
        if (!actor.isSpawned()) {
            Location loc = mLoc.clone();
            loc.setWorld(cutscene.getWorld());
            actor.spawn(loc);
        }
        return null;
    }
}
