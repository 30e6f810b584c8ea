// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.potion.PotionEffectType;

/**
 * Which entities a mob may take as a target: range, line of sight, a selector, and (for combat)
 * not an ally.
 */
public class PathfinderTargetCondition {
    private static final double INVISIBLE_RANGE_FACTOR = 0.07D;

    private final boolean isCombat;
    private double range = -1.0D;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    private Predicate<EntityLiving> selector;

    private PathfinderTargetCondition(boolean isCombat) {
        this.isCombat = isCombat;
    }

    /**
     * For attacking.
     */
    public static PathfinderTargetCondition a() {
        return new PathfinderTargetCondition(true);
    }

    /**
     * Without checking the line of sight.
     */
    public PathfinderTargetCondition d() {
        this.checkLineOfSight = false;
        return this;
    }

    /**
     * Without shortening the range for invisible targets.
     */
    public PathfinderTargetCondition e() {
        this.testInvisible = false;
        return this;
    }

    /**
     * Whether attacker (null: no one) may target target.
     */
    public boolean a(EntityLiving attacker, EntityLiving target) {
        if (target == null || attacker == target || !target.canBeSeenAsEnemy()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            return true;
        }
        if (isCombat && attacker.p(target)) {
            return false;
        }
        if (range > 0.0D) {
            double allowed = range;
            if (testInvisible && target.getBukkitEntity().hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                // The game scales range by 0.7 times a worn-armour factor (at least 0.1), and for
                // sneaking too; this stub always uses 0.07.
                allowed *= INVISIBLE_RANGE_FACTOR;
            }
            allowed = Math.max(allowed, 2.0D);
            if (attacker.distanceToSqr(target) > allowed * allowed) {
                return false;
            }
        }
        if (checkLineOfSight && attacker instanceof EntityInsentient mob && !mob.E().a(target)) {
            return false;
        }
        return true;
    }
}
