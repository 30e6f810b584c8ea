/*
 * Marks a point up to 24 blocks ahead and throws a volley of arrows upward from the caster. One
 * second later it runs a storm at that point: a spinning particle ring, falling arrows, and area
 * damage on a fixed rhythm. The target is kept in mTargetLoc, which the targeting mechanic at
 * index 1 writes and which the damage mechanic at index 0 and the storm timer read. The field and
 * both mechanic indices are therefore shared contracts between onSuccessfulCast and rainArrows.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class HailStorm extends Skill {
    private static final Random RANDOM = new Random();
    /**
     * Half-size of the box used for the damage query and for the spread of falling arrows, giving
     * an 8 by 8 by 8 block area rather than a sphere.
     */
    private static final double RADIUS = 4;
    /**
     * Current storm centre, read by the storm timer every tick, so a new cast moves any storm
     * still running to the new point.
     */
    private Location mTargetLoc = null;

    public HailStorm(Core plugin) {
        super(plugin);
        mId = "Hailstorm";
        mName = "Hailstorm";
        mShortName = "HaSt";
        mCooldown = 300;
        mWeaponType = WeaponType.BOW;
        mMana = 15;
        mLevel = 6;
        mDescription = "Target the location you’re looking at and fire a barrage of arrows into the sky. " +
                "After 1 second, a storm of arrows will fall on the target location for 3 seconds, " +
                "dealing %d%% Physical Damage every 0.5 seconds to all enemies within.";
        mSkillMultipliers.add(new SkillMultiplier("Storm Damage", 0.75, 2, 6));

        mCastMechanics.add(() -> {
            // getNearbyEntities takes half-extents, so this reaches everything in an axis-aligned
            // box extending 4 blocks from the centre on each axis.
            for (Entity e : mTargetLoc.getWorld().getNearbyEntities(mTargetLoc, RADIUS, RADIUS, RADIUS)) {
                // Only entities that pass Utils.canBeDamaged reach the LivingEntity cast, so that
                // check must reject anything that is not living.
                if (Utils.canBeDamaged(mEntity, e)) {
                    mData.skillDamage(new DamageParameters((LivingEntity) e)
                            .attackParameters(mParameters)
                            .skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                }
            }
            return true;
        });
        mCastMechanics.add(() -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            // Traces 24 blocks from the eyes, ignoring fluids and passable blocks and widening
            // entity hits by 0.4. Only entities the caster could damage are considered.
            RayTraceResult result = world.rayTrace(loc, dir, 24, FluidCollisionMode.NEVER, true, 0.4, e -> Utils.canBeDamaged(mEntity, e));
            if (result != null) {
                Entity entity = result.getHitEntity();
                // An entity hit centres the storm on that entity's feet rather than on the point
                // where the ray touched it.
                if (entity != null) {
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                } else {
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
                }
            } else {
                // With no hit, the target is the point 24 blocks along the look direction, which
                // may be in mid-air; the 0.1 lift applied in every branch keeps the centre just
                // above the surface.
                mTargetLoc = loc.add(dir.multiply(24)).add(0, 0.1, 0);
            }
            return true;
        });
    }

    /**
     * Runs the storm as a one-tick timer for 64 runs; t counts 1 to 64 because it is incremented
     * before any work.
     */
    public void rainArrows() {
        World world = mTargetLoc.getWorld();
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.85f);
        new BukkitRunnable() {
            final double minimum = -RADIUS;
            final double maximum = RADIUS;
            int t = 0;
            final double radius = 5;
            double rotation = 0;

            @Override
            public void run() {
                t++;
                for (int k = 0; k < 2; k++) {
                    // Two passes per tick of 3 degrees each spin the ring 6 degrees per tick.
                    rotation += 3;
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 3; j++) {
                            // Builds three stacked rings at radii 4, 4.5 and 5 and heights 0, 0.33
                            // and 0.66. The colour factor 1 - (j+1)/3 is about 0.67, 0.33 and 0
                            // from inner to outer ring.
                            double r = 4 + j * 0.5;
                            double radian = FastMath.toRadians(i * 60 + rotation);
                            Location l = mTargetLoc.clone();
                            l.add(FastMath.cos(radian) * r, j * 0.33, FastMath.sin(radian) * r);

                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - ((j + 1) / 3.0)), 1.75f), 0, 0, 0, 1, 1, l, 40);
                            // Moves the same point up by 12 - j, mirroring each ring overhead at
                            // 12, about 11.3 and about 10.7 blocks above the target.
                            l.add(0, 12 - j, 0);
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - ((j + 1) / 3.0)), 1.75f), 0, 0, 0, 1, 1, l, 40);
                        }
                    }
                }

                world.playSound(mTargetLoc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f + (RANDOM.nextFloat() * 0.5f));
                // The bound is redrawn on every check. For i from 0 to 2 it always passes, for i =
                // 3 it passes with chance 2/3 and for i = 4 with chance 1/3, giving 3 to 5 arrows
                // per tick.
                for (int i = 0; i < 3 + RANDOM.nextInt(3); i++) {
                    // Each spawn column is uniform over the same 8 by 8 square as the damage box,
                    // starting 12 blocks above the target.
                    double x = RANDOM.nextDouble(-RADIUS, RADIUS);
                    double z = RANDOM.nextDouble(-RADIUS, RADIUS);
                    Location l = mTargetLoc.clone().add(x, 12, z);
                    int tries = 0;
                    // Lower the spawn point out of solid blocks, restarting from the top a limited number of times
                    while (l.getBlock().getType().isSolid()) {
                        l.subtract(0, 1, 0);
                        if (l.getY() <= mTargetLoc.getY()) {
                            l = mTargetLoc.clone().add(x, 12, z);
                            tries++;
                            // After 15 restarts the loop stops and the arrow spawns at the top
                            // point even if that is inside a block; this counter is what keeps the
                            // loop finite.
                            if (tries >= 15) {
                                break;
                            }
                        }
                    }

                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.05f, 1, l, 40);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.35f, 3, l, 40);
                    SpectralArrow arrow = l.getWorld().spawn(l, SpectralArrow.class);
                    // The arrow is launched straight down at 1.75 per tick, with the caster set as
                    // its shooter.
                    arrow.setVelocity(new Vector(0, -1.75, 0));
                    arrow.setShooter(mEntity);
                    new SpecializedProjectile(arrow, 0, 100, null);
                }

                // Fires the damage mechanic at t = 5, 15, 25, 35, 45 and 55, which is six hits 10
                // ticks apart, the last one before the timer stops at 64.
                if (t >= 5 && (t - 5) % 10 == 0) {
                    mCastMechanics.get(0).execute();
                }

                if (t >= 64) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared first so a target from an earlier cast is not reused; the targeting mechanic
        // always sets it again before it is read below.
        mTargetLoc = null;
        if (mCastMechanics.get(1).execute()) {
            Location loc = mTargetLoc.clone();
            World world = loc.getWorld();
            ParticleEffect.CRIT.display(mEntity, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, 40);
            ParticleEffect.CLOUD.display(mEntity, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, 40);

            // Pitch and yaw are zeroed on the clone only, so mTargetLoc keeps its own angles.
            loc.setPitch(0);
            loc.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0,
                    65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0,
                    50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

            // Collects the upward volley so the removal task can delete every arrow at tick 15.
            List<SpectralArrow> arrows = new ArrayList<>();
            new BukkitRunnable() {
                int t = 0;

                @Override
                public void run() {
                    // cancel() only blocks later runs, so the body still executes when t is 5. The
                    // volley therefore lasts six ticks, 6 x 15 = 90 arrows.
                    if (t >= 5) {
                        cancel();
                    }
                    Location loc = mEntity.getLocation();
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.135f, 30, loc, 40);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 70, loc, 40);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 60, loc, 40);
                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.25f);
                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.85f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1);
                    for (int i = 0; i < 15; i++) {
                        // Launches each arrow mostly upward, with a horizontal spread of up to
                        // 0.75 each way.
                        Vector vel = new Vector(RANDOM.nextDouble(-1, 1) * 0.75, 2, RANDOM.nextDouble(-1, 1) * 0.75);
                        SpectralArrow arrow =
                                world.spawn(mEntity.getLocation().add(0, 2.25, 0), SpectralArrow.class);
                        arrow.setVelocity(vel);
                        arrows.add(arrow);
                    }
                    t++;
                }
            }.runTaskTimer(mPlugin, 0, 1);

            // Deletes every volley arrow 15 ticks after the first launch, which is ten ticks after
            // the last launch.
            new BukkitRunnable() {
                @Override
                public void run() {
                    for (SpectralArrow arrow : arrows) {
                        arrow.remove();
                    }
                    arrows.clear();
                }
            }.runTaskLater(mPlugin, 15);

            // Starts the storm 20 ticks after the cast, the one-second delay stated in the
            // description.
            new BukkitRunnable() {
                @Override
                public void run() {
                    rainArrows();
                }
            }.runTaskLater(mPlugin, 20);
        }
    }
}
