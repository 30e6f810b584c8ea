/*
 * Flies an item-carrying stand as a projectile, moving it by its velocity once per tick. Each tick
 * traces blocks one step ahead. A block hit sticks the projectile at the impact point, runs the
 * land callback, plays a fading wobble and removes the projectile six seconds later. In open
 * flight the tick checks for entities, adds an optional fading side offset, moves the stand and,
 * past the set range, applies gravity. An entity hit runs the AbilityProjectileHit callback, stops
 * flight and destroys the projectile two ticks later. The loop reads the settings fields live, so
 * the setters take effect on the next tick.
 */
package me.Ralvimex.abilities.refactor.objects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Consumer;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class AbilityProjectile extends AbilityObject {
    /**
     * Subtracted from the velocity's Y each tick once travel reaches mRange; a level shot gains
     * 0.075 downward speed per tick, 0.3 after four ticks.
     */
    private static final double DEFAULT_GRAVITY = 0.075;
    private boolean mGravity = true;
    private BukkitRunnable mRunnable = null;
    private Vector mVelocity = new Vector(0, 0, 0);
    private double mDistance = 0, mRange = 0;
    private Consumer<Location> mOnLand = null;
    private Block mLandedBlock = null;
    private final Predicate<Entity> mHitPredicate;
    private AbilityProjectileHit mHit = null;
    private double mRotationSpin = 0;
    /**
     * Entities already reported, so the same entity never triggers the callback twice; cleared in
     * destroy.
     */
    private final Set<UUID> mHitEntities = new HashSet<>();
    private Consumer<Location> mOnTick = null;
    private Vector mOffsetVector = null;
    private double mOffsetFall = 0, mOffsetMult = 1;

    public AbilityProjectile(ItemStack item, Predicate<Entity> hitPredicate) {
        super(item);
        mHitPredicate = hitPredicate;
    }

    public void shoot(Location loc, Vector velocity) {
        // A projectile still in flight cannot be shot again, and clearing mStand makes activate
        // spawn a fresh stand even when an old removed one is still referenced.
        if (isActive()) return;
        mStand = null;
        activate(loc);
        mVelocity = velocity.clone();
        mRunnable = new BukkitRunnable() {
            // Starts at the spawn point, so the first tick adds zero distance.
            Location prev = getLocation();
            int t = 0;

            @Override
            public void run() {
                Location loc = getLocation();
                // mDistance adds up the actual path length, offset movement included, and is what
                // turns gravity on once it reaches mRange.
                mDistance += prev.distance(loc);
                prev = loc.clone();
                // Looks one full velocity step ahead, ignoring fluids and passable blocks.
                RayTraceResult result = getLocation().getWorld().rayTraceBlocks(loc, mVelocity.clone(),
                        mVelocity.length(), FluidCollisionMode.NEVER, true);
                setRotationOffset(getRotationOffset() + mRotationSpin);

                if (mOnTick != null) mOnTick.accept(loc.clone());
                if (result != null && result.getHitBlock() != null) {
                    mLandedBlock = result.getHitBlock();
                    Location hit = result.getHitPosition().toLocation(getLocation().getWorld());
                    // Entities are searched only up to the block hit point, so an entity in front
                    // of the wall takes priority; only when none is hit does the projectile stick.
                    if (!traceForEntities(hit.distance(loc))) {
                        // Spin is reset so the stuck pose follows the flight direction.
                        setRotationOffset(0);
                        move(hit, mVelocity.clone().normalize());
                        if (mOnLand != null) mOnLand.accept(hit);
                        cancel();
                        // Wobble the stuck projectile with a decaying shake
                        new BukkitRunnable() {
                            // Shake starts at 40 degrees and is multiplied by -0.66 after each
                            // tick, so the applied swings run 40, -26.4, 17.4 and so on down to
                            // about 1.44. After that, shake falls to about -0.95 and the saved
                            // pose is restored. The swing is split between Y and Z according to
                            // how far the head is pitched on X.
                            double shake = 40;
                            final EulerAngle angle = mStand.getHeadPose();
                            @Override
                            public void run() {
                                if (!isActive()) cancel();
                                mStand.setHeadPose(new EulerAngle(angle.getX(), angle.getY() + Math.toRadians(shake *
                                        (1 - Math.abs(angle.getX()))), angle.getZ() + Math.toRadians(shake * Math.abs(
                                        angle.getX()))));
                                shake *= -0.66;
                                if (Math.abs(shake) <= 1) {
                                    cancel();
                                    mStand.setHeadPose(angle);
                                }
                            }
                        }.runTaskTimer(Core.getInstance(), 2, 1);
                        // The stuck projectile stays for 120 ticks unless something else destroyed
                        // it first.
                        Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
                            if (isActive()) destroy();
                        }, 20 * 6);
                    }
                    // Both a stick and an entity hit end the tick here, so the stand is not moved
                    // again on that tick.
                    return;
                } else {
                    traceForEntities();
                    Vector offsetDirection = mVelocity.clone();
                    if (mOffsetMult <= -1 - mOffsetFall) mOffsetVector = null;
                    // The offset is scaled by mOffsetMult, which drops by mOffsetFall each time it
                    // is applied and stops being used once it is no longer above -1. With fall
                    // 0.5, the applied scales are 1, 0.5, 0 and -0.5, bending the path one way and
                    // back.
                    if (mOffsetVector != null && mOffsetMult > -1) {
                        offsetDirection.add(mOffsetVector.clone().multiply(mOffsetMult));
                        mOffsetMult -= mOffsetFall;
                    }
                    // The stand moves along the combined vector and faces it, so the offset also
                    // bends the visible heading.
                    move(getLocation().add(offsetDirection), offsetDirection.clone().normalize());
                    // Gravity starts only after mRange blocks of travel; with range 0 it applies
                    // from the first tick.
                    if (mDistance >= mRange && mGravity) {
                        mVelocity.subtract(new Vector(0, DEFAULT_GRAVITY, 0));
                    }
                    t++;
                }
                // Ends the loop if the stand was removed from outside.
                if (!isActive()) destroy();
            }
        };
        mRunnable.runTaskTimer(Core.getInstance(), 0, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Also cancels the flight loop, so destroying from a callback or timer leaves no runnable
        // ticking on a removed stand.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
        mHitEntities.clear();
    }

    public void setRange(double range) {
        mRange = range;
    }

    public void setGravity(boolean gravity) {
        mGravity = gravity;
    }

    public boolean hasGravity() {
        return mGravity;
    }

    public Vector getVelocity() {
        return mVelocity.clone();
    }

    public void setVelocity(Vector vector) {
        mVelocity = vector.clone();
    }

    public void setOnLand(Consumer<Location> consumer) {
        mOnLand = consumer;
    }

    public void onHit(AbilityProjectileHit hit) {
        mHit = hit;
    }

    public void onTick(Consumer<Location> consumer) {
        mOnTick = consumer;
    }

    public Block getHitBlock() {
        return mLandedBlock;
    }

    private void traceForEntities() {
        traceForEntities(mVelocity.length());
    }

    private boolean traceForEntities(double distance) {
        // Without a callback or predicate, entity hits are never checked and flight passes through
        // entities.
        if (mHit == null || mHitPredicate == null) return false;
        RayTraceResult result = getLocation().getWorld().rayTraceEntities(getLocation(), mVelocity.clone(), distance,
                0.5, mHitPredicate);
        // A repeat hit on the same entity fails the set add and is skipped.
        if (result != null && result.getHitEntity() != null &&
                mHitEntities.add(result.getHitEntity().getUniqueId())) {
            mHit.hit(result.getHitEntity(), result.getHitPosition().toLocation(getLocation().getWorld()));
            if (mRunnable != null) {
                mRunnable.cancel();
                mRunnable = null;
            }
            // The stand snaps to the impact point and is destroyed two ticks later.
            move(result.getHitPosition().toLocation(getLocation().getWorld()), mVelocity.clone().normalize());
            Bukkit.getScheduler().runTaskLater(Core.getInstance(), this::destroy, 2);
            return true;
        }
        return false;
    }

    public void setRotationSpin(double spin) {
        mRotationSpin = spin;
    }

    public void setVelocityOffset(Vector velocity, double velocityFall) {
        mOffsetVector = velocity.clone();
        mOffsetFall = velocityFall;
        // The scale resets to 1, so each new offset starts at full strength.
        mOffsetMult = 1;
    }
}
