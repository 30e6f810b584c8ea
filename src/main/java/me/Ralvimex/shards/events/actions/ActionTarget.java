/*
 * Action that makes each mob in the instance world carrying the selector tag target a mob carrying
 * the target tag near it.
 */
package me.Ralvimex.shards.events.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.shards.ShardInstance;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;

public class ActionTarget implements ShardAction {
    private final String mSelectorTag;
    private final String mTargetTag;
    private final int mRadius;

    public ActionTarget(JsonElement value) {
        JsonObject object = value.getAsJsonObject();
        mSelectorTag = object.get("selector_tag").getAsString();
        mTargetTag = object.get("target_tag").getAsString();
        mRadius = object.get("radius").getAsInt();
    }

    @Override
    public void execute(ShardInstance instance) {
        List<Mob> selected = new ArrayList<>();

        for (Mob entity : instance.getInstanceWorld().getEntitiesByClass(Mob.class)) {
            if (entity.getScoreboardTags().contains(mSelectorTag)) {
                selected.add(entity);
            }
        }

        for (Mob e : selected) {
            // The arguments are half-sizes per axis, so a radius of 5 checks a 10 by 10 by 10 box
            // centred on the mob.
            for (Entity nearby : e.getNearbyEntities(mRadius, mRadius, mRadius)) {
                if (nearby instanceof Mob m && nearby.getScoreboardTags().contains(mTargetTag)) {
                    // Each matching neighbour overwrites the previous target, so the last one
                    // returned wins.
                    e.setTarget(m);
                }
            }
        }
    }
}
