/*
 * Fires straight-line bolts from a caster. canRun checks for targets; run starts a per-tick charge
 * timer that calls TickAction, and when the charge ends it calls CastAction and launches one bolt
 * per current target. Each bolt has its own timer that moves a point from the caster's eyes toward
 * the target's middle by mSpeed blocks per tick, calling ParticleAction on every step. A bolt ends
 * at the first entity it hits, at a solid block when mStopOnBlocks is set, or after mDetectRange
 * blocks. All timers are registered in the inherited mActiveRunnables.
 */
package me.Ralvimex.mobs.spells;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A bolt the caster charges for a number of ticks, then fires at its target (or at every player in
 * range); the bolt flies in a straight line at a set speed until it hits a target, a solid block or
 * the end of its range.
 */
public class SpellBaseBolt extends Spell {

    @FunctionalInterface
    public interface TickAction {
        void run(LivingEntity caster, int tick);
    }

    @FunctionalInterface
    public interface CastAction {
        void run(LivingEntity caster);
    }

    @FunctionalInterface
    public interface ParticleAction {
        void run(Location loc);
    }

    /**
     * @param entity  the target hit, or null when the bolt struck a block
     * @param blocked whether the bolt struck a solid block instead of a target
     */
    @FunctionalInterface
    public interface IntersectAction {
        void run(LivingEntity entity, Location loc, boolean blocked);
    }

    private final Core mPlugin;
    private final LivingEntity mCaster;
    private final int mChargeTicks;
    private final int mCooldown;
    private final double mSpeed;
    private final double mDetectRange;
    private final double mHitboxRadius;
    private final boolean mSingleTarget;
    private final boolean mStopOnBlocks;
    private final TickAction mTickAction;
    private final CastAction mCastAction;
    private final ParticleAction mParticleAction;
    private final IntersectAction mIntersectAction;

    /**
     * @param singleTarget fire only at the caster's target, instead of at every player in range
     * @param stopOnBlocks whether a solid block stops the bolt
     */
    public SpellBaseBolt(Core plugin, LivingEntity caster, int chargeTicks, int cooldown, double speed, double detectRange,
                         double hitboxRadius, boolean singleTarget, boolean stopOnBlocks, TickAction tickAction,
                         CastAction castAction, ParticleAction particleAction, IntersectAction intersectAction) {
        mPlugin = plugin;
        mCaster = caster;
        mChargeTicks = chargeTicks;
        mCooldown = cooldown;
        mSpeed = speed;
        mDetectRange = detectRange;
        mHitboxRadius = hitboxRadius;
        mSingleTarget = singleTarget;
        mStopOnBlocks = stopOnBlocks;
        mTickAction = tickAction;
        mCastAction = castAction;
        mParticleAction = particleAction;
        mIntersectAction = intersectAction;
    }

    private List<LivingEntity> getTargets() {
        List<LivingEntity> targets = new ArrayList<>();
        if (mSingleTarget) {
            if (mCaster instanceof Creature creature && creature.getTarget() != null) {
                LivingEntity target = creature.getTarget();
                // The world is checked before distance, because Location.distance throws when the
                // two locations are in different worlds.
                if (target.getWorld().equals(mCaster.getWorld()) && target.getLocation().distance(mCaster.getLocation()) <= mDetectRange) {
                    targets.add(target);
                }
            }
        } else {
            for (Player player : Utils.getNearbyPlayers(mCaster.getLocation(), mDetectRange)) {
                targets.add(player);
            }
        }
        return targets;
    }

    @Override
    public boolean canRun() {
        // Uses the same target rules as firing, so the spell reports it cannot run when no bolt
        // would be launched.
        return !getTargets().isEmpty();
    }

    @Override
    public void run() {
        BukkitRunnable runnable = new BukkitRunnable() {
            int mTicks = 0;

            @Override
            public void run() {
                // A dead or removed caster ends the charge without casting.
                if (mCaster.isDead() || !mCaster.isValid()) {
                    cancel();
                    return;
                }
                // Counted from 1: with chargeTicks 20, TickAction sees ticks 1 through 20 and the
                // bolt fires on run 20. A chargeTicks of 0 or 1 fires on the first run.
                mTicks++;
                mTickAction.run(mCaster, mTicks);
                if (mTicks >= mChargeTicks) {
                    cancel();
                    mCastAction.run(mCaster);
                    // Targets are gathered again when the bolt fires, so one that left range
                    // during the charge is not shot, and one that arrived is.
                    for (LivingEntity target : getTargets()) {
                        launch(target);
                    }
                }
            }
        };
        mActiveRunnables.add(runnable);
        runnable.runTaskTimer(mPlugin, 0, 1);
    }

    private void launch(LivingEntity target) {
        Location start = mCaster.getEyeLocation();
        // Aims from the caster's eyes at the target's mid-height, not at its feet.
        Vector direction = target.getLocation().add(0, target.getHeight() / 2, 0).toVector().subtract(start.toVector());
        // A zero-length direction cannot be normalized into a step, so no bolt is launched.
        if (direction.lengthSquared() == 0) {
            return;
        }
        Vector step = direction.normalize().multiply(mSpeed);
        BukkitRunnable runnable = new BukkitRunnable() {
            // Cloned, so moving the bolt never alters start.
            final Location mLoc = start.clone();
            double mTravelled = 0;

            @Override
            public void run() {
                mLoc.add(step);
                // Distance grows by one step per tick: speed 0.8 with range 20 gives about 25
                // ticks of flight.
                mTravelled += mSpeed;
                // Hooks get copies, so they cannot move the bolt's own location.
                mParticleAction.run(mLoc.clone());
                // Nearby entities are only a coarse filter. A hit needs the bolt's point inside
                // the entity's bounding box grown by mHitboxRadius on every side.
                for (LivingEntity entity : Utils.targetsInRange(mCaster, mLoc, mHitboxRadius + 1)) {
                    if (entity.getBoundingBox().expand(mHitboxRadius).contains(mLoc.toVector())) {
                        cancel();
                        mIntersectAction.run(entity, mLoc.clone(), false);
                        return;
                    }
                }
                // Entities are checked first, so when an entity and a block meet the bolt on the
                // same tick, it counts as an entity hit. A block hit passes a null entity and
                // blocked true.
                if (mStopOnBlocks && mLoc.getBlock().getType().isSolid()) {
                    cancel();
                    mIntersectAction.run(null, mLoc.clone(), true);
                    return;
                }
                // Running out of range ends the bolt without calling the intersect action.
                if (mTravelled >= mDetectRange) {
                    cancel();
                }
            }
        };
        mActiveRunnables.add(runnable);
        runnable.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public int cooldownTicks() {
        return mCooldown;
    }
}
