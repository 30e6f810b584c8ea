/*
 * Wraps a Bukkit projectile so that a per-tick timer task, rather than vanilla collision, decides
 * which entities it hits. The constructor turns off gravity and vanilla arrow damage, then
 * registers the wrapper in the manager's shared static list. It then starts a task that each tick
 * ray-traces along the velocity, runs the impact snippet on each new valid target and counts
 * pierces, removing the projectile once the pierce limit is reached. Gravity comes back once a
 * quarter of the falloff range has been travelled, and an optional trail callback draws particles
 * each tick.
 */
package me.Ralvimex.abilities.weapons.bows.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class SpecializedProjectile {
    public final Projectile projectile;
    public final UUID uuid;
    public double damage = 0;
    /**
     * pierces counts entities struck so far; maxPierces is the count at which the projectile is
     * removed, so the default of 1 stops it at its first entity.
     */
    public int pierces = 0, maxPierces = 1;
    public double damageMult = 1;
    public CodeSnip trail, impact;
    /**
     * Gravity is restored once the travelled distance reaches a quarter of this value, e.g. 40
     * gives 10 blocks; with 0 (the one-argument constructor) it comes back on the first tick,
     * since the distance is never negative.
     */
    private final double mFalloffRange;
    private final ArrowTrail mArrowTrail;
    public BukkitRunnable mRunnable;

    public SpecializedProjectile(Projectile proj) {
        this(proj, 0, null);
    }

    public SpecializedProjectile(Projectile proj, double falloffRange, ArrowTrail trail) {
        this(proj, falloffRange, 1, trail);
    }

    /**
     * Every other constructor funnels into this one.
     */
    public SpecializedProjectile(Projectile proj, double falloffRange, int maxPierces, ArrowTrail trail) {
        this.maxPierces = maxPierces;

        projectile = proj;
        mFalloffRange = falloffRange;
        mArrowTrail = trail;
        proj.setGravity(false);
        uuid = proj.getUniqueId();
        if(proj instanceof AbstractArrow arrow) {
            // Zero damage makes a vanilla arrow hit harmless, and pierce level 100 lets the arrow
            // pass through entities, so damage and stopping are left to the task below.
            arrow.setDamage(0);
            arrow.setPierceLevel(100);
        }

        // Registers in the static list that the manager searches by UUID when hit events arrive.
        SpecializedProjectileManager.projectiles.add(this);

        // Alias for the wrapper, because inside the anonymous runnable this refers to the runnable
        // itself.
        SpecializedProjectile projectile = this;
        mRunnable = new BukkitRunnable() {
            // UUIDs already struck; the trace filter skips them, so each entity is hit at most
            // once per projectile.
            List<UUID> hits = new ArrayList<>();
            int t = 0;
            Location prev = proj.getLocation();
            double distance = 0;

            @Override
            public void run() {
                t++;
                // t counts task runs; at a period of one tick, this caps the task's life at 100
                // ticks.
                if (!proj.isValid() || t >= 100) {
                    cancel();
                    return;
                }

                // A shooter is needed because it is cast to Entity and passed to canBeDamaged in
                // the trace filter.
                if(proj.getShooter() != null) {
                    BoundingBox box = proj.getBoundingBox();
                    Vector dir = proj.getVelocity();
                    // Traces from the bounding box centre along the velocity for one tick's travel
                    // (the velocity length), widened by the box's X width, keeping only unhit
                    // entities the shooter can damage.
                    RayTraceResult result = proj.getWorld().rayTraceEntities(box.getCenter().toLocation(proj.getWorld()), dir, dir.length(), box.getWidthX(), entity -> !hits.contains(entity.getUniqueId()) && Utils.canBeDamaged((Entity)proj.getShooter(), entity));
                    while (result != null) {
                        Entity hit = result.getHitEntity();

                        if (hit != null) {
                            // The impact snippet is aimed at the struck entity and then run once
                            // per hit.
                            if (getImpact() != null) {
                                getImpact().runOnTarget(hit);
                                getImpact().run();
                            }

                            hits.add(hit.getUniqueId());
                            pierces++;
                            Location loc = result.getHitPosition().toLocation(proj.getWorld());

                            World world = loc.getWorld();
                            world.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 2f);

                            // With maxPierces 3, the third hit removes the projectile, cancels
                            // this task and unregisters the wrapper.
                            if (pierces >= maxPierces) {
                                proj.remove();
                                cancel();
                                SpecializedProjectileManager.projectiles.remove(projectile);
                                break;
                            }
                            // Trace again for the next entity not yet hit along the path
                            result = proj.getWorld().rayTraceEntities(box.getCenter().toLocation(proj.getWorld()), dir, dir.length(), box.getWidthX(), entity -> !hits.contains(entity.getUniqueId()) && Utils.canBeDamaged((Entity)proj.getShooter(), entity));

                        }
                    }
                }
                Location loc = proj.getLocation();
                // Accumulates the real movement since the previous tick; prev is cloned before loc
                // is shifted below, so the shift does not leak into the next measurement.
                distance += prev.distance(loc);
                prev = loc.clone();


                // Moves the trail point one block ahead along the current heading.
                loc.add(proj.getVelocity().normalize());
                if (distance >= mFalloffRange * 0.25) {
                    proj.setGravity(true);
                }

                // The first run is skipped, so trail particles start from the second tick,
                // oriented along the velocity.
                if (mArrowTrail != null && t > 1) {
                    loc.setDirection(proj.getVelocity().normalize());

                    mArrowTrail.playParticles(loc, t);
                }

                // The impact snippet also gets a tick every run, whether or not anything was hit.
                if (impact != null)
                    impact.tick();
            }
        };
        // No delay, then one run per server tick.
        mRunnable.runTaskTimer(Core.getInstance(), 0, 1);

    }


    public Projectile getProjectile() {
        return projectile;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getDamage() {
        return damage;
    }

    public CodeSnip getTrail() {
        return trail;
    }

    public CodeSnip getImpact() {
        return impact;
    }


    public void setDamage(double damage) {
        this.damage = damage;
    }

    public void setTrail(CodeSnip snip) {
        trail = snip;
    }

    /**
     * Sets the snippet that runs on each entity hit and on a block hit.
     */
    public void setFunctions(CodeSnip snip) {
        impact = snip;
    }


    /**
     * Receives the trail point (one block ahead, facing the velocity) and the current tick count.
     */
    @FunctionalInterface
    public interface ArrowTrail {
        void playParticles(final Location loc, final int t);
    }

    /**
     * Places points evenly around a ring, each 360/points degrees apart (8 points gives every
     * 45°), rotated by angle, pitch and the location's yaw. Each point's effect direction includes
     * the y offset and is normalized, while its position uses the flat ring; atOrigin emits from
     * loc instead of the ring point.
     */
    private void drawParticleCircleExplosion(
            Player player, Location loc, double angle, double radius, double pitch, double y, int points, float speed, boolean atOrigin, ParticleEffect... effects)
    {
        for (int i = 0; i < points; i++) {
            double radian = Math.toRadians(((double) 360 / points) * i);
            Vector vec = new Vector(FastMath.cos(radian) * radius, y, FastMath.sin(radian) * radius);

            vec = VectorUtils.rotateZAxis(vec, angle);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + pitch);
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            vec = vec.normalize();

            Vector nonYVec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
            nonYVec = VectorUtils.rotateZAxis(nonYVec, angle);
            nonYVec = VectorUtils.rotateXAxis(nonYVec, -loc.getPitch() + pitch);
            nonYVec = VectorUtils.rotateYAxis(nonYVec, loc.getYaw());

            Location l = loc.clone().add(nonYVec);

            for (ParticleEffect effect : effects) {
                effect.display(player, (float)vec.getX(), (float)vec.getY(), (float)vec.getZ(), speed, 0, atOrigin ? loc : l, 150);
            }
        }
    }
}
