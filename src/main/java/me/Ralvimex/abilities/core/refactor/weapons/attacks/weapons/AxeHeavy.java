/*
 * Runs a four-step axe melee combo in which each step plays its own sounds and draws a colored
 * half-arc swing, then calls one shared hit routine that the constructor registers as the first
 * cast mechanic. That routine ray-traces a thickened line from chest height along the look
 * direction and gives the first damageable entity it hits full step damage. It then scans nearby
 * entities and gives those inside a cone a fifth of that damage with less knockback, skipping the
 * ray-traced target. Each attack passes its own list position as the step index, so the list order
 * and the indices 0 to 3 must stay in step.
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

/*
    4 hit melee combo that depends on arc swipe AOE
*/
public class AxeHeavy extends AttackString {

    /**
     * Registers the hit routine before building the attack list, because every attack looks it up
     * at mCastMechanics.get(0) when it runs.
     */
    public AxeHeavy(Core plugin) {
        super(plugin);

        mId = "axe_heavy";
        mWeaponType = WeaponType.AXE;

        // axe has a bonus if an enemy is hit by the center
        mCastMechanics.add((BasicAttackMechanic) (i, damage) -> {
            // The threshold is compared against a dot product of unit vectors, so it is the cosine
            // of the cone's half-angle and a lower value means a wider cone: 0.5 is about 60
            // degrees, 0.3 about 72.5 and 0.75 about 41.4, which makes step 1 the widest and step
            // 3 the narrowest.
            double angle = 0.5; // by default

            switch (i) {
                case 0: angle = 0.5;  break;
                case 1: angle = 0.3;  break;
                case 2: angle = 0.5;  break;
                case 3: angle = 0.75; break;
            }
            // Measures from 1.1 above the feet for every step, whatever height the calling attack
            // draws its arc at; getDirection follows the entity's yaw and pitch, so looking down
            // tilts both the ray and the cone.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;
            Entity target = null;

            // see if that center in a cylinder range matches dir
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (e) -> Utils.canBeDamaged(mEntity, e));
            if(result != null) {
                target = result.getHitEntity();
                if(target != null) {
                    LivingEntity le = (LivingEntity) target;
                    // if there was a hit, apply damage and do effects
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage*Constants.FOUR_HIT_COMBO_MULTIPLIERS[i])
                            .attackType(AttackType.MELEE));

                    // Centers the burst at half the target's height instead of at its feet.
                    Location eloc = target.getLocation().add(0, target.getHeight()/2, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(
                            le, 0, 0, 0, 0.2f, 15, eloc, 40);

                    // yes, hit!
                    hit = true;
                }
            }

            // ok, look at all nearby mobs and check the widest angle
            for(Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // dont do the exact thing as above
                if(target != null && target.getUniqueId().equals(e.getUniqueId()))
                    continue;

                if(!Utils.canBeDamaged(mEntity, e))
                    continue;

                // The vector runs from the chest-height origin to the entity's feet. A mob
                // straight ahead gives a dot near 1 and passes every step, while one at 90 degrees
                // gives 0 and always fails. Because the test is strict, a mob at exactly 60
                // degrees (dot 0.5) fails steps 0 and 2 but passes step 1.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if(toMobVector.dot(dir) > angle) {
                    LivingEntity le = (LivingEntity) e;
                    // Side targets take a fifth of the center value: with damage 10 and a step
                    // multiplier of 1.0, the center target takes 10 and each cone target takes 2,
                    // with knockback lowered by 40.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage*Constants.FOUR_HIT_COMBO_MULTIPLIERS[i]*0.2)
                            .attackType(AttackType.MELEE)
                            .knockbackBonus(-40));

                    Location eloc = e.getLocation().add(0, e.getHeight()/2, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(
                            le, 0, 0, 0, 0.2f, 15, eloc, 40);
                    hit = true;
                }
            }

            // True when at least one entity took damage from either pass; each attack uses this to
            // decide whether to play its impact sounds.
            return hit;
        });

        // The four swings in combo order; position in this list matches the step index each one
        // hands to the hit routine.
        mAttacks = new ArrayList<>(
            Arrays.asList(
                // horizontal
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();

                        // effects
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);

                        // draw circle particles
                        double range = mParameters.getAttackRange();
                        // The arc radius is 1.75 less than the attack range. In the callback,
                        // rings/6.0 drives both the color transition and the particle size, so
                        // ring 3 is half-way through the transition at size 1.3.
                        Utils.drawHalfArc(mPlugin, loc, range-1.75, 230, -60, 115, isOffhand(), 7,
                                0, 0, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings/6.0),
                                            (float)(1.25+0.1f*(rings/6.0))), 0, 0, 0, 1, 1, l, 40);
                                    // Only the outer rings, from 3 up, add sparks and smoke on top
                                    // of the dust.
                                    if(rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                    }
                                });

                        // Step 0 uses the 0.5 cone threshold; the impact sounds play only if
                        // something was hit.
                        if(((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                        }
                    }
                },

                // overhead
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        // The overhead arc is drawn from 0.85 instead of 1.1, but the hit routine
                        // still measures from its own 1.1 origin.
                        Location loc = mEntity.getLocation().add(0, 0.85, 0);
                        World world = loc.getWorld();

                        // effects
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.2f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.6f);

                        // draw circle particles
                        double range = mParameters.getAttackRange();
                        // Same radius and particle callback as the horizontal swing, with a
                        // different set of arc angles.
                        Utils.drawHalfArc(mPlugin, loc, range-1.75, -10, -60, 180, isOffhand(), 7,
                                0, 12f, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings/6.0),
                                            (float)(1.25+0.1f*(rings/6.0))), 0, 0, 0, 1, 1, l, 40);
                                    if(rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                    }
                                });

                        // Step 1 uses the widest cone, threshold 0.3.
                        if(((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                        }
                    }
                },

                // horizontal
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        // effects
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.6f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.75f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.8f);

                        // draw circle particles
                        double range = mParameters.getAttackRange();
                        // Like the first horizontal swing, with slightly different arc angles.
                        Utils.drawHalfArc(mPlugin, loc, range-1.75, 220, -60, 130, isOffhand(), 7,
                                0, 0, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings/6.0),
                                            (float)(1.25+0.1f*(rings/6.0))), 0, 0, 0, 1, 1, l, 40);
                                    if(rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                    }
                                });

                        // Step 2 goes back to the 0.5 threshold of step 0.
                        if(((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                        }
                    }
                },

                // ground slam
                new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        // effects
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.0f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.5f);

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_SMALL_FALL, 1.25f, 0.6f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_GENERIC_BIG_FALL, 1.25f, 0.5f);

                        double range = mParameters.getAttackRange();
                        // Removes the vertical part of the look direction and renormalizes it, so
                        // the slam point sits on a level line from the feet at three quarters of
                        // the range (3 blocks for a range of 4), lifted 0.15 so the particles sit
                        // just above the ground.
                        Location slamLoc = mEntity.getLocation().add(dir.clone().setY(0).normalize().multiply(range*0.75)).add(0, 0.15, 0);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, slamLoc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.2f, 25, slamLoc, 40);
                        // ground block under the slam point
                        Block block = slamLoc.clone().subtract(0, 0.5, 0).getBlock();
                        // Falls back to dirt when the block under the slam point is air, so the
                        // crack particles still get a block material.
                        Material mat = block.getType().isAir() ? Material.DIRT : block.getType();
                        ParticleEffect.ITEM_CRACK.display(mEntity,
                                new ParticleEffect.ItemData(mat, (byte) 0), 0, 0, 0, 0.2f, 50, slamLoc, 40);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.65f);

                        // draw circle particles
                        Utils.drawHalfArc(mPlugin, loc, range-1.75, 300, -90, 90, isOffhand(), 7,
                                0, -20, 0.25, (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings/6.0),
                                            (float)(1.25+0.1f*(rings/6.0))), 0, 0, 0, 1, 1, l, 40);
                                    if(rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                    }
                                });

                        // Step 3 uses the narrowest cone, threshold 0.75, and plays lower-pitched
                        // impact sounds than the other steps.
                        if(((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.65f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.65f);
                        }
                    }
                }
            )
        );
    }

}
