/*
 * A bow skill that picks a point up to 24 blocks along the caster's view, fires a short volley of
 * arrows straight up from the caster and, one second later, rains arrows and damage on that point.
 * onSuccessfulCast clears mTargetLoc, runs mechanic 1 to fill it, plays launch effects and
 * schedules the volley, its cleanup and rainArrows. rainArrows runs a per-tick timer that draws a
 * spinning ring, drops falling arrows and calls mechanic 0, which damages entities near
 * mTargetLoc. mTargetLoc is a field read on every tick, so a new cast replaces the point used by
 * any rain still running.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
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
     * Half-size of the damage box around the target: getNearbyEntities with 4 on each axis covers
     * an 8-block cube.
     */
    private static final double RADIUS = 4.0;

    /**
     * Set by the targeting mechanic and read by the damage mechanic, the launch effects and the
     * rain timer.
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

        mDescription = "Target the location you’re looking at and fire a barrage of arrows into the sky. After 1 second, a " +
                "storm of arrows will fall on the target location for 3 seconds, dealing %d%% Physical Damage every 0.5 seconds to all enemies within.";

        mSkillMultipliers.add(new SkillMultiplier("Storm Damage", 0.75, 2.0, 6));

        mCastMechanics.add(() -> {
            // Mechanic 0, called by the rain timer: hits each entity inside the box that passes
            // Utils.canBeDamaged, scaled by the storm multiplier.
            for (Entity e : mTargetLoc.getWorld().getNearbyEntities(mTargetLoc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    mData.skillDamage(
                            new DamageParameters((LivingEntity) e)
                                    .attackParameters(mParameters)
                                    .skill(this)
                                    .damageMultiplier(mSkillMultipliers.get(0).
                                            multiplyBasePotency(getSkillPotency(), mCooldown))
                    );
                }
            }

            return true;
        });

        // Mechanic 1 always returns true; it ray-traces 24 blocks from the eyes, ignoring fluids
        // and passable blocks, with a 0.4-wide ray that only stops on entities canBeDamaged
        // accepts.
        mCastMechanics.add(() -> {
            World world = mEntity.getWorld();
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            RayTraceResult result = world.rayTrace(loc, dir, 24, FluidCollisionMode.NEVER, true, 0.4,
                    e -> Utils.canBeDamaged(mEntity, e));

            if (result != null) {
                Entity entity = result.getHitEntity();
                // An entity hit targets the entity's location and a block hit targets the hit
                // point; either way the point is lifted 0.1.
                if (entity != null) {
                    mTargetLoc = entity.getLocation().add(0, 0.1, 0);
                } else {
                    mTargetLoc = result.getHitPosition().toLocation(world).add(0, 0.1, 0);
                }
            } else {
                // Nothing hit: the point 24 blocks ahead along the view, which can be in mid-air.
                mTargetLoc = loc.add(dir.multiply(24)).add(0, 0.1, 0);
            }

            return true;
        });
    }

    /**
     * Starts the rain at mTargetLoc, which must already be set; onSuccessfulCast sets it before
     * scheduling this call.
     */
    public void rainArrows() {
        World world = mTargetLoc.getWorld();

        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
        world.playSound(mTargetLoc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.85f);

        // Runs every tick from the first; t counts runs and the task ends on the 64th.
        new BukkitRunnable() {

            final double minimum = -4.0;
            final double maximum = 4.0;
            int t = 0;

            final double radius = 5.0;

            double rotation = 0.0;

            @Override
            public void run() {
                t += 1;

                // Two steps of 3 degrees spin the pattern 6 degrees per tick; six spokes 60
                // degrees apart each get three points at radii 4, 4.5 and 5 and heights 0, 0.33
                // and 0.66.
                for (int k = 0; k < 2; k++) {
                    this.rotation += 3;
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 3; j++) {
                            double r = radius - 1 + j * 0.5;
                            double radian = FastMath.toRadians(i * 60 + rotation);
                            Location l = mTargetLoc.clone();
                            l.add(FastMath.cos(radian) * r, j * 0.33, FastMath.sin(radian) * r);

                            // The colour blend factor is 2/3, 1/3 and 0 for j = 0, 1 and 2.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - ((j + 1) / 3.0)), 1.75f
                            ), 0, 0, 0, 1, 1, l, 40.0);

                            // The same point is drawn again 12, 11 or 10 blocks higher, giving a
                            // second ring in the sky.
                            l.add(0, 12 - j, 0);

                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 1 - ((j + 1) / 3.0)), 1.75f
                            ), 0, 0, 0, 1, 1, l, 40.0);
                        }
                    }
                }

                world.playSound(mTargetLoc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f + RANDOM.nextFloat() * 0.5f);
                // The bound is redrawn on every check, so the loop spawns at least three and at
                // most five arrows.
                for (int i = 0; i < 3 + RANDOM.nextInt(3); i++) {
                    double x = RANDOM.nextDouble(minimum, maximum);
                    double z = RANDOM.nextDouble(minimum, maximum);

                    // Arrows start 12 blocks above a random spot in the 8-by-8 square around the
                    // target.
                    Location l = mTargetLoc.clone().add(x, 12.0, z);

                    int tries = 0;
                    // Walks down past solid blocks; on reaching the target's height it resets to
                    // the top and counts a try, and after 15 tries the arrow spawns at that reset
                    // point.
                    while (l.getBlock().getType().isSolid()) {
                        l.subtract(0, 1, 0);

                        if (l.getY() <= mTargetLoc.getY()) {
                            l = mTargetLoc.clone().add(x, 12.0, z);
                            tries += 1;

                            if (tries >= 15) {
                                break;
                            }
                        }
                    }
                    ParticleEffect.CLOUD.display(mEntity, 0f, 0f, 0f, 0.05f, 1, l, 40.0);
                    ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.35f, 3, l, 40.0);

                    SpectralArrow arrow = l.getWorld().spawn(l, SpectralArrow.class);
                    arrow.setVelocity(new Vector(0, -1.75, 0));
                    arrow.setShooter(mEntity);

                    new SpecializedProjectile(
                            arrow,
                            0,
                            100,
                            null
                    );
                }

                // Damage fires at t = 5, 15, 25, 35, 45 and 55: six pulses 10 ticks apart, the
                // half-second of the description.
                if (t >= 5 && (t - 5) % 10 == 0) {
                    mCastMechanics.get(0).execute();
                }

                if (t >= 64) {
                    this.cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    protected void onSuccessfulCast() {
        mTargetLoc = null;
        // Targeting runs right after mTargetLoc is cleared; since mechanic 1 always returns true,
        // this branch is always taken.
        if (mCastMechanics.get(1).execute()) {
            Location loc = mTargetLoc.clone();
            World world = loc.getWorld();

            ParticleEffect.CRIT.display(mEntity, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, 40.0);
            ParticleEffect.CLOUD.display(mEntity, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, 40.0);

            loc.setPitch(0);
            loc.setYaw(0);
            
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

            // Collects every volley arrow so the delayed task can remove them all 15 ticks after
            // the first burst.
            final List<SpectralArrow> arrows = new ArrayList<>();

            // The run that sees t at 5 calls cancel but still finishes its body, so six bursts of
            // 15 arrows (90 in all) go up, each spawned 2.25 above the caster with a random
            // horizontal drift of up to 0.75.
            new BukkitRunnable() {

                int t = 0;

                @Override
                public void run() {
                    if (t >= 5) {
                        this.cancel();
                    }

                    Location loc = mEntity.getLocation();

                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.135f, 30, loc, 40.0);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 70, loc, 40.0);
                    ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 60, loc, 40.0);

                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.25f);
                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.85f);
                    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1f);

                    for (int i = 0; i < 15; i++) {
                        Vector vel = new Vector(RANDOM.nextDouble(-1, 1) * 0.75, 2.0, RANDOM.nextDouble(-1, 1) * 0.75);

                        SpectralArrow arrow = world.spawn(mEntity.getLocation().add(0, 2.25, 0), SpectralArrow.class);
                        arrow.setVelocity(vel);
                        arrows.add(arrow);
                    }

                    t += 1;
                }

            }.runTaskTimer(mPlugin, 0, 1);

            new BukkitRunnable() {

                @Override
                public void run() {
                    for (SpectralArrow arrow : arrows) {
                        arrow.remove();
                    }

                    arrows.clear();
                }

            }.runTaskLater(mPlugin, 15);

            // The rain starts 20 ticks (one second) after the cast, five ticks after the volley is
            // removed.
            new BukkitRunnable() {

                @Override
                public void run() {
                    rainArrows();
                }

            }.runTaskLater(mPlugin, 20);
        }
    }
}
