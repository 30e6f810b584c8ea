/*
 * Fires one arrow from a point one block ahead of the caster's eyes. When its no-argument
 * projectile callback runs, the arrow's position becomes the centre of an area attack. The
 * callback plays impact sounds and particles and starts a repeating spiral animation that shrinks
 * toward the centre over about nine ticks. It then runs the single cast mechanic at that point
 * right away. The mechanic damages each entity in a box around the point that canBeDamaged
 * accepts, with Wind element and the first skill multiplier, and calls KnockAway on each.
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

public class VortexArrow extends Skill {

    /**
     * Half-size in blocks of the mechanic's cubic search box; the animation starts 0.5 beyond it.
     */
    private static final double RADIUS = 4;

    public VortexArrow(Core plugin) {
        super(plugin);
        mId = "Vortex Arrow";
        mName = "Vortex Arrow";
        mShortName = "VoAr";
        mCooldown = 20*10; // 10 Seconds
        mWeaponType = WeaponType.BOW;

        mMana = 10;
        mLevel = 7;

        mDescription = "Fire a arrow that creates a wind vortex on impact, dealing %d%% Physical Wind Damage to all nearby enemies and pulling them in towards the point of impact.";

        mSkillMultipliers.add(new SkillMultiplier("Vortex Burst Damage", 0.65, 2));

    
        mCastMechanics.add(() -> {
            Location loc = getMechanicLocation();
            // getNearbyEntities searches an axis-aligned box reaching 4 blocks each way rather
            // than a sphere, so its corners lie about 6.9 blocks from the centre.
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
                    // The first argument is negative here, where WindburstArrow passes 0.4 with
                    // the same second argument.
                    Utils.KnockAway(loc, le, -2, 0.3f);
                }
            }
            // Returns true even when no entity is in range.
            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Normalizing makes the spawn offset exactly one block whatever length getDirection
        // returns.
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
                // Reads the arrow's position at the moment the callback runs; that point centres
                // both the animation and the damage.
                Location loc = arrow.getLocation();
                World world = mEntity.getWorld();
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 1.5f);
                world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 1f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.15f);
                world.playSound(loc, Sound.ITEM_BOTTLE_FILL_DRAGONBREATH, 1.25f, 0.9f);

                new BukkitRunnable() {
                    // Starts 0.5 outside RADIUS. Five 0.1 steps per tick shrink it by 0.5 per
                    // tick, so 4.5 reaches zero after about nine ticks, when the task cancels.
                    double radius = RADIUS+0.5;
                    double degrees = 0.0d;
                    double pi = 0.0d;
                    // Equals PI/(25*9) = PI/225. Adding five of these per step gives PI/45, so
                    // over the 45 steps pi runs from 0 to about PI. cos(pi) therefore swings from
                    // 1 to -1, moving the outer rings from outside the strand to inside it.
                    final double radiusInc = (Math.PI / (25*(radius*2)));
                    double y = 0.6;
                    @Override
                    public void run() {

                        // Draws five 5-degree steps per tick. degrees then advances by 25, so the
                        // next tick continues the spiral where this one stopped.
                        for (double d = degrees; d < degrees+25; d += 5) {
                            // Three strands sit 120 degrees apart. Each has five rings stepped 0.3
                            // outward (scaled by cos(pi)) and 0.15 upward, giving 75 dust
                            // particles per tick.
                            for (int strand = 0; strand < 3; strand++) {
                                double radian1 = FastMath.toRadians(d+(120*strand));
                                for (int ring = 0; ring < 5; ring++) {
                                    Vector vec = new Vector(FastMath.cos(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)),
                                            y + (ring*0.15),
                                            FastMath.sin(radian1) * (radius + FastMath.cos(pi) * (ring*0.3)));
                                    Location l = loc.clone().add(vec);

                                    // The colour fraction (ring+1)/5 runs from 0.2 to 1.0 and the
                                    // size from 1.3 to 1.7, inner ring to outer.
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                            new Particle.DustOptions(Utils.getTransition(Color.fromRGB(255, 255, 255),
                                                    Color.fromRGB(150, 255, 178), (double) (ring + 1) / 5),
                                                    1.2f + (0.1f * (ring + 1))),
                                            0, 0, 0, 1f, 1, l, 40.0d);
                                    // Only rings 3 and 4 get the extra ash and crit particles.
                                    if (ring+1 >= 4) {
                                        ParticleEffect.WHITE_ASH.display(mEntity, 0.015f, 0.015f, 0.015f,
                                                0.1f, 2, l, 40.0d);
                                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0,
                                                0.325f, 1, l, 40.0d);
                                    }
                                }
                            }
                            pi += radiusInc*5;
                            // The drop grows as radius shrinks: about 0.013 at radius 4.5, rising
                            // to 0.12/0.2 = 0.6 on the last step at radius 0.1, so the spiral
                            // sinks sharply as it closes.
                            y -= 0.12/(radius*2);
                            radius -= 0.1;
                        }
                        degrees += 25;
                        // The check runs only after all five steps, so the final tick still draws
                        // at radii down to about 0.1.
                        if (radius <= 0.0d) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.25f, 75, loc, 40.0d);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 35, loc, 40.0d);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 1.15f, 100, loc, 40.0d);
                ParticleEffect.SMOKE_LARGE.display(mEntity, 0, 0, 0, 0.3f, 15, loc, 40.0d);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40.0d);
                // Runs once the animation is scheduled, so damage lands at impact instead of
                // waiting for the vortex to finish.
                executeMechanicWithLocation(mCastMechanics.get(0), loc);
            }
        });
    }

}
