/*
 * Fires one arrow the same way as VortexArrow, but turns its impact into an outward burst. When
 * the projectile callback runs, the arrow's position becomes the centre, carrying the cast-time
 * yaw with pitch zeroed. Two repeating tasks start there: a flat three-strand spiral that grows
 * from 0.5 to RADIUS+1 while rising slightly, and two rotated ring sets placed 45 degrees either
 * side of that yaw, growing at the same rate. The single cast mechanic then damages each entity in
 * a RADIUS box that canBeDamaged accepts, with Wind element and the first skill multiplier, and
 * calls KnockAway on each.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class WindburstArrow extends Skill {

    /**
     * Half-size in blocks of the mechanic's search box. Both animations stop once their radius
     * reaches RADIUS+1, which is 5.5.
     */
    private static final double RADIUS = 4.5;

    public WindburstArrow(Core plugin) {
        super(plugin);
        mId = "Windburst Arrow";
        mName = "Windburst Arrow";
        mShortName = "WbAr";
        mCooldown = 20*10; // 10 Seconds
        mWeaponType = WeaponType.BOW;

        mMana = 10;
        mLevel = 8;

        mDescription = "Fire a arrow that bursts with a powerful gust of wind on impact, dealing %d%% Physical Wind Damage to all nearby enemies and knocking them back.";

        mSkillMultipliers.add(new SkillMultiplier("Windburst Damage", 0.7, 2));

    
        mCastMechanics.add(() -> {
            Location loc = getMechanicLocation();
            // The box reaches 4.5 blocks each way, so its corner points lie up to about 7.8 blocks
            // from the centre.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast relies on canBeDamaged passing only living entities.
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .skill(this)
                        .element(AbilityElement.WIND)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                    );
                    // The first argument is a positive 0.4 here, where VortexArrow passes -2.
                    Utils.KnockAway(loc, le, 0.4f, 0.3f);
                }
            }
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Captured once at cast time and reused in the callback, so the burst faces where the
        // caster aimed when firing, not where they face on impact.
        Vector dir = mEntity.getLocation().getDirection().normalize();
        Location loc = mEntity.getEyeLocation().add(dir);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40.0d);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.25f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1f, 1.2f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1f, 1.75f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1f, 1.5f);
        Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(),
                new ArrowSkillTrail(mEntity) {
            @Override
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                Utils.drawParticleCircleExplosion(mEntity, loc, 0.0, 0.25, 90, 2, 5, 0.5f, true, ParticleEffect.WHITE_ASH);
                ParticleEffect.WHITE_ASH.display(mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 5, loc, 40.0d);
            }
        });

        sProj.setFunctions(new CodeSnip() {
            @Override
            public void run() {
                Location loc = arrow.getLocation();
                // Setting the direction and then zeroing pitch keeps only the horizontal yaw,
                // which the second task uses to turn its rings.
                loc.setDirection(dir);
                loc.setPitch(0);
                World world = mEntity.getWorld();
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 1.5f);
                world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 1f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1.25f, 1.15f);
                // Divisor for the per-step rise: 0.06/11 is about 0.0055 per step, or about 0.27
                // over the 50 steps.
                double radiusTicks = 11;

                new BukkitRunnable() {
                    // Grows 0.1 per step over five steps per tick, so 0.5 reaches 5.5 in about ten
                    // ticks.
                    double radius = 0.5;
                    double degrees = 0.0d;
                    double pi = 0.0d;
                    // Equals PI/(25*11) = PI/275, so each step adds PI/55. Over 50 steps pi
                    // reaches about 0.91*PI, leaving cos(pi) near -0.96 at the end.
                    final double radiusInc = (Math.PI / (25*((RADIUS+1)*2)));
                    double y = 0;
                    @Override
                    public void run() {

                        // Draws five 5-degree steps per tick. degrees then advances by 25, so the
                        // next tick continues the spiral.
                        for (double d = degrees; d < degrees+25; d += 5) {
                            for (int strand = 0; strand < 3; strand++) {
                                double radian1 = FastMath.toRadians(d+(120*strand));
                                for (int ring = 0; ring < 5; ring++) {
                                    Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)),
                                            y + (ring*0.15),
                                            FastMath.sin(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)));
                                    // Cloning keeps loc fixed as the centre; adding to it directly
                                    // would shift the origin with every particle.
                                    Location l = loc.clone().add(vec);

                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                            new Particle.DustOptions(Utils.getTransition(Color.fromRGB(150, 255, 178),
                                                            (double) (ring + 1) / 5),
                                                    1.2f + (0.1f * (ring + 1))),
                                            0, 0, 0, 1f, 1, l, 40.0d);
                                    // Only rings 3 and 4 get the extra ash and crit particles.
                                    if (ring+1 >= 4) {
                                        ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f,
                                                0.1f, 1, l, 40.0d);
                                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0,
                                                0.325f, 1, l, 40.0d);
                                    }
                                }
                            }
                            pi += radiusInc*5;
                            y += 0.06/radiusTicks;
                            radius += 0.1;
                        }
                        degrees += 25;
                        // The check runs after all five steps: on the last tick the radius goes
                        // from 5.0 through 5.4 while drawing, then reaches 5.5 and cancels.
                        if (radius >= RADIUS+1) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                new BukkitRunnable() {
                    double radius = 0.5;
                    double degrees = 0.0d;
                    double pi = 0.0d;
                    final double radiusInc = (Math.PI / (25*((RADIUS+1)*2)));
                    // Each step draws the three-strand set once per angle, giving 150 dust
                    // particles per tick.
                    int[] angles = {-45, 45};
                    @Override
                    public void run() {

                        for (double d = degrees; d < degrees+25; d += 5) {
                            for (int angle : angles) {
                                for (int strand = 0; strand < 3; strand++) {
                                    double radian1 = FastMath.toRadians(d+(120*strand));
                                    for (int ring = 0; ring < 5; ring++) {
                                        // Each point is built with zero height, then rotated 90
                                        // degrees about Z and about Y by the stored yaw plus the
                                        // angle. The ring's plane therefore follows the burst's
                                        // facing.
                                        Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)),
                                                0.0,
                                                FastMath.sin(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)));
                                        vec = VectorUtils.rotateZAxis(vec, 90);
                                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + angle);
                                        Location l = loc.clone().add(vec);

                                        // Size runs from 1.35 to 1.95, growing 0.15 per ring
                                        // against 0.1 in the flat spiral.
                                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                                new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 255, 255),
                                                            Color.fromRGB(150, 255, 178), (double) (ring + 1) / 5),
                                                        1.2f + (0.15f * (ring + 1))),
                                                0, 0, 0, 1f, 1, l, 40.0d);
                                        if (ring+1 >= 4) {
                                            ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f,
                                                    0.1f, 2, l, 40.0d);
                                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0,
                                                    0.325f, 1, l, 40.0d);
                                        }
                                    }
                                }
                            }
                            pi += radiusInc*5;
                            // Unlike the first task, no height changes here; only the radius
                            // grows.
                            radius += 0.1;
                        }
                        degrees += 25;
                        if (radius >= RADIUS+1) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 75, loc, 40.0d);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 35, loc, 40.0d);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 1.15f, 100, loc, 40.0d);
                ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.3f, 15, loc, 40.0d);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40.0d);
                // Runs right after both animations are scheduled, so damage lands at impact
                // instead of when they finish.
                executeMechanicWithLocation(mCastMechanics.get(0), loc);
            }
        });
    }

}
