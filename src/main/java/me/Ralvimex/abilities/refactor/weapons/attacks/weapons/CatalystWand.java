/*
 * Defines the catalyst wand's attack set: a four-step basic combo and an enhanced attack that
 * fires a volley of homing bolts. Each combo step plays layered sounds, draws a particle stab or
 * arc around the wielder and fires a bolt scaled by that step's combo multiplier. The constructor
 * also registers three cast mechanics: two apply magical melee damage to the mechanic target, at
 * full and at one-fifth multiplier, and the third ray-traces from the eyes to store an aim point
 * in mTargetLoc. The enhanced attack runs that third mechanic by index before firing, so the
 * volley aims at a freshly traced point. The fourth combo step and the enhanced attack both
 * schedule Bukkit tasks, so part of their effect lands on later ticks.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CatalystWand extends AttackString {
    /**
     * Aim point written by the ray-trace cast mechanic and read by the enhanced attack; it stays
     * null until that mechanic first runs, and each run overwrites it.
     */
    private Location mTargetLoc = null;
    /**
     * Base dust size for the stab effects; the dust grows by 0.1 per ring, so ring 3 draws at 1.2.
     * The sweeps use 0.65 as their base instead.
     */
    private static final float WAND_BASE_SIZE = 0.9f;

    public CatalystWand(Core plugin) {
        super(plugin);
        mId = "catalyst_wand";
        mWeaponType = WeaponType.CATALYST;

        //Singular Target Mechanic
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            // Deals damage only when the mechanic target is a living entity the wielder is allowed
            // to damage; otherwise nothing is applied and false is returned.
            Entity entity = getMechanicTarget();
            if(entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
                // Full strength: the damage argument passes through unchanged as the damage
                // multiplier, tagged magical and melee.
                DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(mParameters)
                    .damageType(DamageType.MAGICAL).attackType(AttackType.MELEE).damageMultiplier(damage);
                mData.skillDamage(info);
                return true;
            }
            return false;
        });

        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            Entity entity = getMechanicTarget();
            if(entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
                DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(mParameters)
                    .damageType(DamageType.MAGICAL).attackType(AttackType.MELEE).damageMultiplier(damage * .2);
                mData.skillDamage(info);
                return true;
            }
            return false;
        });

        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            World world = mEntity.getWorld();
            // Traces from the eyes along the facing direction up to the attack range. Fluids and
            // passable blocks are ignored, the ray size is 0.5, and only entities the wielder may
            // damage count as hits.
            RayTraceResult result = world.rayTrace(mEntity.getEyeLocation(), mEntity.getLocation().getDirection(), mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, .5,
                (entity) -> Utils.canBeDamaged(mEntity, entity));
            if (result != null) {
                mTargetLoc = result.getHitPosition().toLocation(world);
            } else {
                // Nothing was hit within range, so the aim point becomes the spot exactly one
                // attack range ahead of the eyes; the mechanic returns true either way because a
                // point is always set.
                mTargetLoc = mEntity.getEyeLocation().add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));
            }
            return true;
        });

        // The combo steps in order; the step at index i uses FOUR_HIT_COMBO_MULTIPLIERS[i], so the
        // list order must match the multiplier table.
        mAttacks = new ArrayList<>(Arrays.asList(
            //Attack 1: Stab
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    // Facing is captured once here, so the bolt flies where the wielder was
                    // looking when the step started.
                    Vector dir = loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.65f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.5f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.75f);
                    world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.7f);

                    // The ring value drives both colour and size. It is cast to double before
                    // dividing by 4, so ring 2 gives 0.5 rather than 0 from integer division, and
                    // only rings 3 and up add electric sparks.
                    Utils.drawCurvedStab(plugin, loc, 0.3, 2.5, 180, -15, 90, isOffhand(), 4, 0, 0, .25, ((l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double) ring / 4), WAND_BASE_SIZE + 0.1f * ring),
                            0, 0, 0, 1, 1, l, 40);
                        if(ring >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
                        }
                    }));
                    // The bolt starts slightly higher than the effect origin, at 1.25 above the
                    // feet rather than 1.1.
                    fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0]* damage);
                }
            },
            //Attack 2: Horizontal Sweep
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    Vector dir = loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.25f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.5f);

                    // Uses narrower dust than the stabs, with base 0.65 instead of WAND_BASE_SIZE,
                    // but the same ring colouring and spark rule.
                    Utils.drawHalfArc(plugin, loc, 2, 240, 0, 150, isOffhand(), 4, 0, 0, .25,
                        (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double) ring / 4), 0.65f + 0.1f * ring),
                                0, 0, 0, 1, 1, l, 40);
                            if(ring >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
                            }
                        });
                    fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage);
                }
            },
            //Attack 3: Horizontal Sweep
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    Vector dir = loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.3f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.35f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.5f);
                    world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.7f);


                    // Identical to the previous sweep apart from the 15 passed where that one
                    // passes 240, and apart from the sound pitches.
                    Utils.drawHalfArc(plugin, loc, 2, 15, 0, 150, isOffhand(), 4, 0, 0, .25,
                        (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double) ring / 4), 0.65f + 0.1f * ring),
                                0, 0, 0, 1, 1, l, 40);
                            if(ring >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
                            }
                        });

                    fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage);
                }
            },
            //Attack 4: two stabs, one on each side
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    Vector dir = loc.getDirection().normalize();

                    double radian1 = Math.toRadians(0);
                    // Builds a 0.3-block sideways offset: at 0 degrees the vector is (0.3, 0, 0),
                    // then it is turned by the wielder's pitch and yaw so it stays beside the
                    // view. The delayed strike uses 180 degrees, which gives (-0.3, 0, 0) for the
                    // opposite side.
                    Vector vec = new Vector(FastMath.cos(radian1) * .3, 0, FastMath.sin(radian1) * .3);
                    vec = VectorUtils.rotateZAxis(vec, 0);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                    // Shifts the origin so the first stab, its spit sound and its bolt all come
                    // from that side.
                    loc.add(vec);

                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
                    world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.8f);

                    Utils.drawCurvedStab(plugin, loc, 0.65, 2.5, -170, -30, 50, isOffhand(), 4, 0, 0, .25, ((l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double) ring / 4), WAND_BASE_SIZE + 0.1f * ring),
                            0, 0, 0, 1, 1, l, 40);
                        if(ring >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
                        }
                    }));

                    // Each of this step's two bolts carries half the multiplier, so together they
                    // match one full step; with damage 10 and a multiplier of 1.0, each bolt gets
                    // 5.
                    fireBolt(loc, dir, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]/2);

                    //Strike the other side
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // Runs after half the attack-speed time in whole ticks, so an odd time
                            // truncates; for example, 9 ticks gives a 4-tick delay. The location
                            // is recomputed here, so the second strike follows the wielder's
                            // movement and turning during the delay.
                            Location loc = mEntity.getLocation().add(0, 1.1, 0);
                            double radian1 = Math.toRadians(180);
                            Vector vec = new Vector(FastMath.cos(radian1) * .3, 0, FastMath.sin(radian1) * .3);
                            vec = VectorUtils.rotateZAxis(vec, 0);
                            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                            loc.add(vec);


                            Utils.drawCurvedStab(plugin, loc, .65, 2.5, -10, -30, 50, isOffhand(), 4, 0,0, .25,
                                ((l, ring) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), (double) ring / 4), WAND_BASE_SIZE + 0.1f * ring),
                                        0, 0, 0, 1, 1, l, 40);
                                    if(ring >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, .15f, 1, l, 40);
                                    }
                                }));

                            world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
                            world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.9f);
                            // Fires along the wielder's current facing, not along the dir captured
                            // by the first strike.
                            fireBolt(loc, loc.getDirection(), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]/2);
                        }
                    }.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed())/2);
                }
            }));

        // Enhanced attack: it refreshes the aim point, then fires three homing bolts over a few
        // ticks.
        mEnhancedAttack = new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity player, double damage, Color color) {
                // Calls the cast mechanic at index 2 so that mTargetLoc is refreshed before fire
                // reads it. The ray trace is the third mechanic added in this constructor, so
                // inserting or reordering mechanics above it changes which one runs here.
                CatalystWand.this.mCastMechanics.get(2).execute(0, 0);
                fire(mTargetLoc, damage);
            }

            private void fire(Location targetLoc, double damage) {
                new BukkitRunnable(){
                    // These fields are set once when the runnable is created, so the world and the
                    // target stay fixed for the whole volley even if the wielder turns.
                    final World world = mEntity.getWorld();
                    int t = 0;
                    double angle = 0;
                    // With no aim point, falls back to one attack range ahead of a point 1.25
                    // above the feet, not to the eye-based point the ray-trace mechanic uses.
                    final Location tLoc = targetLoc != null ? targetLoc :
                        mEntity.getLocation().add(0, 1.25, 0).add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));
                    @Override
                    public void run() {
                        t++;
                        // Each shot adds 120 degrees, so the three bolts receive angles 120, 240
                        // and 360, a third of a turn apart.
                        angle += 120;
                        Location loc = mEntity.getLocation();
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.8f);
                        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.9f);
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
                        world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 2.0f);

                        // Each bolt carries a third of the damage, so the three together total the
                        // full amount.
                        fireHomingBolt(tLoc, damage/3, angle);

                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0,0,0, .15f,
                                5, mEntity.getLocation(), 40);
                        // The timer starts at once and repeats every 2 ticks, so shots go out on
                        // ticks 0, 2 and 4. The third run cancels the timer and ends with a circle
                        // burst of magic-crit particles at the wielder.
                        if(t >= 3) {
                            cancel();
                            Utils.drawParticleCircleExplosion(mEntity, mEntity.getLocation(), 0, .5, 0,
                                    0, 0, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
                        }
                    }
                }.runTaskTimer(plugin, 0, 2);
            }
        };
    }
}
