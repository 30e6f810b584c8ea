/*
 * A four-step heavy sword combo. Each step plays swing sounds, draws a colored half-arc of
 * particles, then runs one shared hit mechanic with its own step index. The mechanic ray-traces a
 * single primary target along the look direction for full combo damage. It then sweeps nearby
 * damageable entities inside a cone whose width depends on the step, giving them a fifth of that
 * damage with a knockback bonus of -40. Step i calls the mechanic with index i, which also picks
 * FOUR_HIT_COMBO_MULTIPLIERS[i]. Hit sounds play only when the mechanic reports a hit.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * mId, mWeaponType, mCastMechanics, mAttacks, mEntity, mParameters and mData are not declared
 * here, so they are inherited from AttackString.
 */
public class SwordHeavy extends AttackString {

    public SwordHeavy(Core plugin) {
        super(plugin);
        mId = "sword_heavy";
        mWeaponType = WeaponType.SWORD;
        // Registered as the first cast mechanic, and each step fetches it with
        // mCastMechanics.get(0), so it must stay at position 0. It returns true when at least one
        // entity, primary or swept, was damaged.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            // Minimum dot product between look direction and target direction for the sweep to hit
            double angle = 0.5D;

            // The threshold is the cosine of the cone's half-angle, so a lower value gives a wider
            // sweep. 0.6 is about 53 degrees, 0.3 about 72.5, and 0.75 about 41.4. Any other index
            // keeps 0.5, which is 60 degrees, so step 2 sweeps widest and step 3 narrowest.
            switch (attackIndex) {
                case 0, 1 -> angle = 0.6D;
                case 2 -> angle = 0.3D;
                case 3 -> angle = 0.75D;
            }

            // Adding a height offset keeps the location's yaw and pitch, so getDirection below
            // still follows where the entity is looking.
            final Location loc = mEntity.getLocation().add(0, 1.1, 0);
            final World world = loc.getWorld();
            final Vector dir = loc.getDirection().normalize();
            final double range = mParameters.getAttackRange();

            boolean hit = false;
            Entity target = null;
            // The 0.5 ray size widens each entity's box for the trace, and the filter skips
            // anything canBeDamaged rejects. The result holds the nearest entity along the ray, or
            // is null when nothing is within range.
            final RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5D, entity -> Utils.canBeDamaged(mEntity, entity));

            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity) target;

                    // The primary target takes the full step damage, damage times the multiplier
                    // for this index. For example, with damage 10 and a multiplier of 1.0 it
                    // receives 10.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex])
                            .attackType(AttackType.MELEE));

                    // Particles are centered at half the target's height rather than at its feet.
                    Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 15, eloc, 40);

                    hit = true;
                }
            }

            // The box is centered on the entity's feet, not the raised origin. It reaches range
            // blocks horizontally and 5 vertically, so the cone test below does the real
            // filtering.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // The primary target is skipped by UUID so it is not damaged a second time at the
                // reduced sweep rate.
                if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                    continue;
                }

                if (!Utils.canBeDamaged(mEntity, e)) {
                    continue;
                }

                // Both vectors are unit length, so the dot product is the cosine of the angle off
                // the look direction. An entity straight ahead gives 1 and always passes, while
                // one directly to the side gives 0 and never does. An entity exactly at the origin
                // normalizes to NaN, fails the comparison and is skipped.
                final Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (toMobVector.dot(dir) > angle) {
                    LivingEntity le = (LivingEntity) e;

                    // Swept entities take a fifth of the primary damage, so the earlier example of
                    // 10 gives 2 here. The knockback bonus is passed as -40.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2D)
                            .attackType(AttackType.MELEE)
                            .knockbackBonus(-0.4D * 100));

                    Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 15, eloc, 40);

                    hit = true;
                }
            }

            return hit;
        });

        // List order is the combo order, and each step's position matches the index it passes to
        // the shared mechanic.
        mAttacks = new ArrayList<>(Arrays.asList(
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        final Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        final World world = loc.getWorld();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.8f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.0f);

                        final double range = mParameters.getAttackRange();

                        // The arc radius is the attack range minus 1.75, so a range of 4 gives
                        // 2.25. For the second callback value r, the dust color transition uses
                        // r/6 and the size is 1.2 + 0.1*r/6. With r = 3 that is 0.5 and 1.25. From
                        // r = 3 upward, sparks and crits are added.
                        Utils.drawHalfArc(mPlugin, loc, range - 1.75, 130, 0, 200,
                                isOffhand(), 7, 0, 0, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ((double) rings / (double) 6)), (float) (1.2f + 0.1f * ((double) rings / (double) 6))), 0, 0, 0, 1, 1, l, 40);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                    }
                                });

                        // The strong-hit and trident-hit sounds play at the chest-height origin
                        // only when the mechanic damaged something.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage)) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        final Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        final World world = loc.getWorld();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.60f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.0f);

                        final double range = mParameters.getAttackRange();

                        Utils.drawHalfArc(mPlugin, loc, range - 1.75, 230, 0, 180,
                                isOffhand(), 7, 30, 50, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ((double) rings / (double) 6)), (float) (1.2f + 0.1f * ((double) rings / (double) 6))), 0, 0, 0, 1, 1, l, 40);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                    }
                                });

                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage)) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        // The origin is lowered to 0.8 for this step's arc, while the mechanic
                        // still uses its own 1.1 origin for hit detection.
                        final Location loc = mEntity.getLocation().add(0, 0.8, 0);
                        final World world = loc.getWorld();
                        final Vector dir = loc.getDirection().normalize();

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.85f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.0f);

                        final double range = mParameters.getAttackRange();

                        Utils.drawHalfArc(mPlugin, loc, range - 1.75, 15, -60, 200,
                                isOffhand(), 7, 0, 0, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ((double) rings / (double) 6)), (float) (1.2f + 0.1f * ((double) rings / (double) 6))), 0, 0, 0, 1, 1, l, 40);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                    }
                                });

                        // Index 2 selects the widest cone, threshold 0.3.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage)) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        final Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        final World world = loc.getWorld();
                        final Vector dir = loc.getDirection().normalize();
                        final double range = mParameters.getAttackRange();

                        // The look direction is flattened to horizontal, normalized and scaled to
                        // three quarters of the range. With a range of 4 the slam lands 3 blocks
                        // ahead at foot level, raised 0.15.
                        final Location slamLoc = mEntity.getLocation().add(dir.clone().setY(0).normalize().multiply(range * 0.75)).add(0, 0.15, 0);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, slamLoc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.2F, 25, slamLoc, 40);

                        // Ground block under the slam point supplies the debris particles
                        final Block block = slamLoc.clone().subtract(0, 0.5, 0).getBlock();
                        // The block half a block below the slam point supplies the debris
                        // material, with air falling back to dirt so the particles always show
                        // something solid.
                        final Material mat = block.getType().isAir() ? Material.DIRT : block.getType();
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(mat, (byte) 0), 0, 0, 0, 0.2F, 50, slamLoc, 40);

                        world.playSound(slamLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.55f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.55f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.0f);

                        Utils.drawHalfArc(mPlugin, loc, range - 1.75, 290, 0, 180,
                                isOffhand(), 7, -15, 80, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ((double) rings / (double) 6)), (float) (1.2f + 0.1f * ((double) rings / (double) 6))), 0, 0, 0, 1, 1, l, 40);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                    }
                                });

                        // Index 3 selects the narrowest cone, threshold 0.75.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage)) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                }
        ));
    }
}
