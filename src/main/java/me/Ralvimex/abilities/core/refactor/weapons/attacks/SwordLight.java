/*
 * Defines the sword's light attack string: one shared hit mechanic, five combo swings and a
 * two-part enhanced attack. Each swing plays sounds, draws particle arcs or stabs, and then calls
 * mCastMechanics.get(0).execute with its index and damage. That mechanic ray-traces a primary
 * target along the look direction, damages it using the combo multiplier for that index, and then
 * damages other enemies in a cone at 20%. Swings play impact sounds only when execute reports a
 * hit. The enhanced attack halves damage and runs two swings two ticks apart, both reusing index
 * 4.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class SwordLight extends AttackString {
    public SwordLight(Core plugin) {
        super(plugin);
        mId = "sword_light";
        mWeaponType = WeaponType.SWORD;

        // attackIndex picks both the cone width and the entry in FIVE_HIT_COMBO_MULTIPLIERS; the
        // swings below pass 0 to 4. The mechanic returns true if anyone was damaged.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            double angle;
            // angle is a cosine threshold for a dot product, so a larger value means a narrower
            // cone: 0.75 is about 41 degrees off the look direction, 0.66 about 49 and 0.33 about
            // 71.
            switch (attackIndex) {
                case 4:
                    angle = 0.66;
                    break;
                case 5:
                    angle = 0.33;
                    break;
                default:
                    angle = 0.75;
            }
            // The origin is 1.1 blocks above the entity's feet, and both the ray and the cone are
            // measured from it.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            // dir is normalized so its dot product with another unit vector is exactly the cosine
            // compared with angle.
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;
            Entity target = null;

            // The ray has a 0.5 size and is filtered by Utils.canBeDamaged, so the first
            // damageable entity along the view within attack range becomes the primary target;
            // with no hit, every victim is a cone hit.
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> {
                return Utils.canBeDamaged(mEntity, entity);
            });
            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity)target;
                    // The primary target takes full damage times this index's combo multiplier,
                    // e.g. damage 40 with multiplier m deals 40m.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex]).attackType(AttackType.MELEE));

                    Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
                    hit = true;
                }
            }

            // The search box spans range horizontally but only 5 vertically, and it is centred on
            // the entity's feet rather than the raised origin.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // The primary target is skipped by UUID so it isn't damaged a second time at the
                // reduced rate.
                if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(mEntity, e)) {
                    // The vector runs from the raised origin to the other entity's feet; e.g. with
                    // threshold 0.75, an entity 60 degrees off the look direction (cosine 0.5) is
                    // skipped.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    if (toMobVector.dot(dir) > angle) {
                        LivingEntity le = (LivingEntity)e;
                        // Cone victims take 20% of the primary damage and a knockback bonus of
                        // -40.
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2).attackType(AttackType.MELEE).knockbackBonus(-40));

                        Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.CRIT_MAGIC.display(le, 0f, 0f, 0f, 0.8f, 30, eloc, 40);
                        hit = true;
                    }
                }
            }

            // Swings use this result only to choose whether to play the impact sounds.
            return hit;
        });

        // Five swings in list order. Each passes its own list position as the index to execute,
        // which selects its combo multiplier and cone threshold.
        mAttacks = new ArrayList<>(Arrays.asList(
                new BasicAttack() {
                    public void attack(Core plugin, LivingEntity entity, double damage) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();

                        // Swing sounds play at the feet, while the impact sounds below play at the
                        // raised origin.
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);

                        double range = mParameters.getAttackRange();
                        // The arc radius is range - 1, so the drawn arc sits inside the reach that
                        // execute actually tests; the offhand flag is passed through to the
                        // drawing helper.
                        Utils.drawCleaveArc(mPlugin, loc, range - 1, 230, -15, 120, isOffhand(), 6, 0f, 0f, 0.25d, (l, rings) -> {
                            // Colour fraction and size both grow with rings / 6: ring 3 gives a
                            // half transition and size 0.95. Sparks appear only from ring 3 up.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (rings / 6d)), (float) (0.9f + 0.1f * (rings / 6d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40);
                            }
                        });

                        // Hits are resolved in the same call right after the arc is started, with
                        // index 0 for the opening swing.
                        if (mCastMechanics.get(0).execute(0, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
                        }
                    }
                },
                new BasicAttack() {
                    public void attack(Core plugin, LivingEntity entity, double damage) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1f);

                        double range = mParameters.getAttackRange();
                        // Second swing: the same particle style with different arc arguments, and
                        // it resolves with index 1.
                        Utils.drawCleaveArc(mPlugin, loc, range - 1, -15, 15, 165, isOffhand(), 6, 0f, 0f, 0.25d, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (rings / 6d)), (float) (0.9f + 0.1f * (rings / 6d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40);
                            }
                        });

                        if (mCastMechanics.get(0).execute(1, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
                        }
                    }
                },
                new BasicAttack() {
                    public void attack(Core plugin, LivingEntity entity, double damage) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.3f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);

                        double range = mParameters.getAttackRange();
                        // Third swing resolves with index 2.
                        Utils.drawCleaveArc(mPlugin, loc, range - 1, 120, 15, 165, isOffhand(), 6, 0f, 0f, 0.25d, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (rings / 6d)), (float) (0.9f + 0.1f * (rings / 6d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40);
                            }
                        });

                        if (mCastMechanics.get(0).execute(2, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
                        }
                    }
                },
                new BasicAttack() {
                    public void attack(Core plugin, LivingEntity entity, double damage) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.25f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);

                        // The extra 0.5 only lengthens the drawn stabs; execute still tests the
                        // unmodified attack range.
                        double range = mParameters.getAttackRange() + 0.5;
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.65f);
                        double baseSize = 0.9;
                        // Stabs use 3 rings, so colour uses ring / 3 and size is 0.9 + 0.05 *
                        // ring, e.g. ring 2 gives 1.0. Sparks appear from ring 1 up.
                        Utils.drawCurvedStab(mPlugin, loc, 0.0d, range, 45, -15, 100, isOffhand(), 3, 0f, 0f, 0.25d, (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (ring / 3d)), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
                            if (ring >= 1) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
                            }
                        });

                        // The second stab's angle argument is -135, 180 away from the first stab's
                        // 45.
                        Utils.drawCurvedStab(mPlugin, loc, 0.0d, range, -135, -15, 100, isOffhand(), 3, 0f, 0f, 0.25d, (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (ring / 3d)), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
                            if (ring >= 1) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40);
                            }
                        });

                        // Fourth swing resolves with index 3.
                        if (mCastMechanics.get(0).execute(3, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
                        }
                    }
                },
                new BasicAttack() {
                    public void attack(Core plugin, LivingEntity entity, double damage) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.9f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);

                        double range = mParameters.getAttackRange();
                        // The fifth swing uses a larger base particle size of 1.0 and adds CRIT
                        // particles on the outer rings.
                        Utils.drawCleaveArc(mPlugin, loc, range - 1, 345, -30, 210, isOffhand(), 6, 0f, 0f, 0.25d, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (rings / 6d)), (float) (1f + 0.1f * (rings / 6d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                            }
                        });

                        // Index 4 selects the 0.66 cone threshold in the mechanic.
                        if (mCastMechanics.get(0).execute(4, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.8f);
                        }
                    }
                }
        ));

        mEnhancedAttack = new BasicAttack() {
            public void attack(Core plugin, LivingEntity entity, double damage) {
                // Each of the two swings uses half damage, e.g. 40 becomes 20 times the index-4
                // multiplier per hit.
                damage = damage * 0.5;
                // loc is taken once, so both arcs are drawn from the starting position, while
                // execute reads the entity's location when each swing lands.
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                // The inner class can capture only effectively final locals, and damage was
                // reassigned above, so a fresh copy is captured.
                double finalDamage = damage;
                new BukkitRunnable() {
                    // t counts runs. angles[t] is read before the increment, so run one uses 340
                    // and run two uses 195.
                    int t = 0;
                    final int[] angles = new int[]{340, 195};
                    final double range = mParameters.getAttackRange();

                    @Override
                    public void run() {
                        int angle = angles[t];
                        t++;

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
                        // Pitch rises per run: 1.05 on the first and 1.25 on the second.
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f + 0.2f * t);
                        // On the second run the finisher plays and cancel() stops further runs.
                        // The rest of this run still draws and hits, and without the cancel a
                        // third run would read past the two-entry angles array.
                        if (t >= 2) {
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                            world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);

                            // Pitch and yaw are zeroed so the burst's orientation is fixed no
                            // matter where the entity faces.
                            Location l = mEntity.getLocation().add(0, 0.15, 0);
                            l.setPitch(0);
                            l.setYaw(0);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0.0d, 0.5d, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0.0d, 0.5d, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
                            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, mEntity.getLocation(), 40);
                            cancel();
                        }

                        // The radius is range - 1.25, drawn slightly shorter than the regular
                        // swings.
                        Utils.drawCleaveArc(mPlugin, loc, range - 1.25, angle, 15, 165, isOffhand(), 6, 0f, 0f, 0.25d, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(mAttackColor, (rings / 6d)), (float) (1f + 0.1f * (rings / 6d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.125f, 3, l, 40);
                                ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                            }
                        });

                        // Both runs use index 4, so they get its combo multiplier and the 0.66
                        // cone, each at half damage.
                        if (mCastMechanics.get(0).execute(4, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.0f);
                            // The crit sound marks the final run's hit.
                            world.playSound(loc, t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
                        }
                    }

                }.runTaskTimer(plugin, 0, 2);
            }
        };
    }
}
