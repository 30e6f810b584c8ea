// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.event.entity.EntityTargetEvent;

/**
 * A goal that picks the mob's target. It goes on while the target can be attacked, is within the
 * follow range and (if it must be seen) has not been out of sight longer than h ticks; when it
 * stops, the mob forgets its target.
 */
public abstract class PathfinderGoalTarget extends PathfinderGoal {
    /** The mob. */
    protected final EntityInsentient e;
    /** Whether the target must stay in sight. */
    protected final boolean f;
    /** The target this goal chose. */
    protected EntityLiving g;
    /** How long the target may be out of sight, in ticks. */
    protected int h = 60;
    private final boolean mustReach;
    private int unseenTicks;

    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    /**
     * With mustReach, only targets the mob can find a path to.
     */
    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee, boolean mustReach) {
        this.e = mob;
        this.f = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean b() {
        EntityLiving target = e.G();
        if (target == null) {
            target = g;
        }
        if (target == null || !target.canBeSeenAsEnemy() || e.p(target)) {
            return false;
        }
        double range = l();
        if (e.distanceToSqr(target) > range * range) {
            return false;
        }
        if (f) {
            if (e.E().a(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > a(h)) {
                return false;
            }
        }
        if (e.G() != target) {
            e.setTarget(target, EntityTargetEvent.TargetReason.CLOSEST_ENTITY, true);
        }
        return true;
    }

    /**
     * The follow range.
     */
    protected double l() {
        return e.b(GenericAttributes.b);
    }

    @Override
    public void c() {
        unseenTicks = 0;
    }

    @Override
    public void d() {
        e.setTarget(null, EntityTargetEvent.TargetReason.FORGOT_TARGET, true);
        g = null;
    }

    /**
     * Whether the mob may take target as its target under condition, (for a creature) target
     * stands within its home radius, and (with mustReach) the mob finds a path to it.
     */
    protected boolean a(EntityLiving target, PathfinderTargetCondition condition) {
        if (target == null || !condition.a(e, target)) {
            return false;
        }
        if (e instanceof EntityCreature creature && !creature.a(target.db())) {
            return false;
        }
        // Here any target in the same world is reachable, checked afresh on each call. Minecraft
        // checks where the found path ends and caches the answer for some ticks.
        return !mustReach || e.D().a(target, 0) != null;
    }
}
