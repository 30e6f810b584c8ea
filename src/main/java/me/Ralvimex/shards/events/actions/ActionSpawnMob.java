/*
 * Action that spawns a configured RPG mob at a fixed position inside a shard instance's world,
 * optionally without turning, and tags the spawned entity. The mob and location are resolved once
 * at construction, and each execute copies the location into the instance world.
 */
package me.Ralvimex.shards.events.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class ActionSpawnMob implements ShardAction {
    private final RPGMob mMob;
    private final Location mLocation;
    private final List<String> mTags = new ArrayList<>();
    private final boolean mFrozen;

    public ActionSpawnMob(Core plugin, JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        mMob = plugin.mMobManager.getMob(object.get("mob_id").getAsString());
        // The world given here is replaced in execute.
        mLocation = Utils.getLocation(object.get("location").getAsString(), true, Bukkit.getWorlds().get(0));

        for (JsonElement element : object.getAsJsonArray("tags")) {
            mTags.add(element.getAsString());
        }

        mFrozen = object.get("frozen").getAsBoolean();
    }

    @Override
    public void execute(ShardInstance instance) {
        // When the mob lookup at construction gave null, nothing is spawned.
        if (mMob != null) {
            // Cloning keeps the shared stored location unchanged across instances.
            Location loc = mLocation.clone();
            loc.setWorld(instance.getInstanceWorld());
            LivingEntity entity;
            if (mFrozen) {
                // Spawn without turning, then restore the mob's setting
                boolean prevTurn = mMob.mTurn;
                mMob.mTurn = false;
                entity = mMob.spawnMob(loc, new ArrayList<>(), 0.0, 0.0, 0);
                // The flag lives on the shared mob definition, so later spawns of this mob would
                // also not turn if it were left false.
                mMob.mTurn = prevTurn;
            } else {
                entity = mMob.spawnMob(loc, new ArrayList<>(), 0.0, 0.0, 0);
            }

            for (String tag : mTags) {
                entity.addScoreboardTag(tag);
            }
        }
    }
}
