/*
 * Spell whose run does nothing; it may run only while a creature caster's current target is in the
 * same world and between the JSON melee_radius and ranged_radius, inclusive.
 */
package me.Ralvimex.mobs.spells;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;

import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;

public class SpellBaseRange extends Spell {
    public JsonObject mObject;
    public LivingEntity mEntity;
    public Core mPlugin;

    public SpellBaseRange(Core plugin, LivingEntity launcher, JsonObject obj) {
        mPlugin = plugin;
        mEntity = launcher;
        mObject = obj;
        mId = SpellBaseRange.class.getSimpleName();
    }

    @Override
    public void run() {
        return;
    }

    public boolean farEnough(LivingEntity target) {
        // Both radii must be present in the JSON object; e.g. 4 and 16 accept a target 4 to 16
        // blocks away.
        int minRange = mObject.get("melee_radius").getAsInt();
        int maxRange = mObject.get("ranged_radius").getAsInt();
        // Equal or inverted radii reject every target.
        if (minRange >= maxRange) {
            return false;
        }
        // Distance is measured only within one world.
        if (target.getWorld().equals(mEntity.getWorld())) {
            double dist = target.getLocation().distance((mEntity.getLocation()));
            if (dist <= maxRange && dist >= minRange) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean canRun() {
        // Other caster types never run.
        if (mEntity instanceof Creature) {
            Creature c = (Creature) mEntity;
            LivingEntity target = c.getTarget();
            if (target != null) {
                return farEnough(target);
            }
            return false;
        }
        return false;
    }

    @Override
    public int cooldownTicks() {
        return 0;
    }
}
