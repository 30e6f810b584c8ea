/*
 * Builds a weapon's auto-attack string: four basic hits stored in mAttacks and one enhanced attack
 * stored in mEnhancedAttack, all created in the constructor. Each basic hit plays a layered sound
 * cue, ray-traces from the player's eye along their view, and passes either the struck entity or a
 * point in space to fireHomingBolt. Each hit's damage is scaled by that hit's combo multiplier.
 * The enhanced attack picks its point the same way, then runs a per-tick task that spirals three
 * particle orbs down onto it for 14 ticks. On the last tick it deals magical damage to each entity
 * in a box around the point that Utils.canBeDamaged accepts.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class CatalystTome extends AutoAttackString {

    /**
     * Passes the key "catalyst_tome" to the superclass; both attack fields are filled before the
     * constructor returns, so every instance holds all five attacks.
     */
    public CatalystTome(Core plugin, Player player) {
        super("catalyst_tome", plugin, player);
        // The four entries differ only in sound pitches, the multiplier index 0 to 3 and the fixed
        // integer given to fireHomingBolt (-110, 65, -70, 110); a hit's position in this list
        // matches its index into FOUR_HIT_COMBO_MULTIPLIERS.
        mAttacks = new ArrayList<>(Arrays.asList(
                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
                        Location loc = player.getLocation();
                        World world = player.getWorld();
                        // All five sounds play at the player's feet at volume 1.25; only the
                        // pitches change between hits, and the page-turn pitch of 0.75 is the same
                        // in all four.
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.85f);
                        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.2f);
                        world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

                        // Casts a ray 0.5 wide from the eye along the facing direction, up to the
                        // weapon's range, ignoring fluids and passable blocks; only entities that
                        // Utils.canBeDamaged accepts can stop it, and a null result means no block
                        // and no such entity was hit.
                        RayTraceResult result = world.rayTrace(player.getEyeLocation(), loc.getDirection(), weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(player, e));

                        if (result != null) {
                            if (result.getHitEntity() != null) {
                                // An entity hit is passed as the target with a null location, and
                                // damage is the incoming value times the first combo multiplier.
                                fireHomingBolt(plugin, (LivingEntity) result.getHitEntity(), null, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], -110, true);
                            } else {
                                // A block hit gives only a hit position, turned into a Location in
                                // the player's world and passed with a null entity.
                                Location targetLoc = result.getHitPosition().toLocation(world);
                                fireHomingBolt(plugin, null, targetLoc, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], -110, true);
                            }
                        } else {
                            // Nothing hit: aim at a point one full weapon range ahead of a spot
                            // 1.25 blocks above the feet. getLocation returns a fresh copy, so loc
                            // is not moved. For example, with range 10 and the player at (0,64,0)
                            // looking level along +X, the target is (10,65.25,0).
                            fireHomingBolt(plugin, null, player.getLocation().add(0, 1.25, 0).add(loc.getDirection().multiply(weapon.mAttackRange)), player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], -110, true);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Second hit: the same flow as the first, using multiplier index 1 and 65 as
                    // the fixed argument.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
                        Location loc = player.getLocation();
                        World world = player.getWorld();
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.95f);
                        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
                        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.4f);
                        world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.3f);
                        world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

                        RayTraceResult result = world.rayTrace(player.getEyeLocation(), loc.getDirection(), weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(player, e));

                        if (result != null) {
                            if (result.getHitEntity() != null) {
                                fireHomingBolt(plugin, (LivingEntity) result.getHitEntity(), null, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 65, true);
                            } else {
                                Location targetLoc = result.getHitPosition().toLocation(world);
                                fireHomingBolt(plugin, null, targetLoc, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 65, true);
                            }
                        } else {
                            fireHomingBolt(plugin, null, player.getLocation().add(0, 1.25, 0).add(loc.getDirection().multiply(weapon.mAttackRange)), player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 65, true);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Third hit: the same flow, using multiplier index 2 and -70.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
                        Location loc = player.getLocation();
                        World world = player.getWorld();
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1f);
                        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.15f);
                        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.5f);
                        world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.4f);
                        world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

                        RayTraceResult result = world.rayTrace(player.getEyeLocation(), loc.getDirection(), weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(player, e));

                        if (result != null) {
                            if (result.getHitEntity() != null) {
                                fireHomingBolt(plugin, (LivingEntity) result.getHitEntity(), null, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], -70, true);
                            } else {
                                Location targetLoc = result.getHitPosition().toLocation(world);
                                fireHomingBolt(plugin, null, targetLoc, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], -70, true);
                            }
                        } else {
                            fireHomingBolt(plugin, null, player.getLocation().add(0, 1.25, 0).add(loc.getDirection().multiply(weapon.mAttackRange)), player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], -70, true);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Fourth and last hit: the same flow, using multiplier index 3 and 110, with
                    // lower cast-spell and flap pitches than the other three.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
                        Location loc = player.getLocation();
                        World world = player.getWorld();
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.8f);
                        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 0.7f);
                        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.0f);
                        world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.0f);
                        world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

                        RayTraceResult result = world.rayTrace(player.getEyeLocation(), loc.getDirection(), weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(player, e));

                        if (result != null) {
                            if (result.getHitEntity() != null) {
                                fireHomingBolt(plugin, (LivingEntity) result.getHitEntity(), null, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 110, true);
                            } else {
                                Location targetLoc = result.getHitPosition().toLocation(world);
                                fireHomingBolt(plugin, null, targetLoc, player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 110, true);
                            }
                        } else {
                            fireHomingBolt(plugin, null, player.getLocation().add(0, 1.25, 0).add(loc.getDirection().multiply(weapon.mAttackRange)), player, data, weapon, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 110, true);
                        }
                    }
                }));

        // Finds its point with the same ray trace as the basic hits, but passes the incoming
        // damage on unscaled by any combo multiplier and plays its sounds at the target rather
        // than at the player.
        mEnhancedAttack = new AbilityBasicAttack() {
            @Override
            public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damage, boolean mirrored) {
                World world = player.getWorld();
                Location loc = player.getLocation();
                RayTraceResult result = world.rayTrace(player.getEyeLocation(), loc.getDirection(), weapon.mAttackRange, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(player, e));

                if (result != null) {
                    if (result.getHitEntity() != null) {
                        // The entity's feet location is taken once here, so the orbs and the blast
                        // stay at that spot even if the entity moves during the 14 ticks.
                        fire(plugin, result.getHitEntity().getLocation(), player, data, weapon, damage);
                    } else {
                        Location targetLoc = result.getHitPosition().toLocation(world);
                        fire(plugin, targetLoc, player, data, weapon, damage);
                    }
                } else {
                    // Same miss fallback as the basic hits: a full range ahead of a point 1.25
                    // blocks above the feet.
                    fire(plugin, player.getLocation().add(0, 1.25, 0).add(loc.getDirection().multiply(weapon.mAttackRange)), player, data, weapon, damage);
                }
            }

            // Plays the wind-up sounds at the target point, then starts a task that draws the
            // falling orbs and a rising ring each tick, and on its 14th run cancels itself and
            // applies damage. The world is taken from loc, so sounds and damage happen where the
            // point is.
            private void fire(Core plugin, Location loc, Player player, PlayerData data, RPGWeapon weapon, double damage) {
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.75f, 1.2f);
                world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.75f);
                world.playSound(loc, Sound.BLOCK_BEACON_ACTIVATE, 1.75f, 1.75f);

                // Three orbs spiral down onto the target over 14 ticks, then detonate
                new BukkitRunnable() {
                    // Overwritten on the first run before it is read, so the starting 4 is never
                    // used.
                    double radius = 4;
                    // Random start angle in [0,360) degrees, so the orbs begin at a different spin
                    // on each cast.
                    double rotation = (Math.random() * 360);
                    // Orb centre, starting 8 blocks above the target; final fixes only the
                    // reference, and the Location itself is moved every run.
                    final Location l = loc.clone().add(0, 8, 0);
                    // Ring centre, starting at the target and rising on each run.
                    Location ringLoc = loc.clone();
                    // Run counter; the timer repeats every tick, so t goes from 1 to 14.
                    int t = 0;

                    @Override
                    public void run() {
                        t++;
                        // The orbs turn 9 degrees per run, 126 degrees over the 14 runs.
                        rotation += 9;
                        // Radius follows a cosine across 150 degrees. At t=1 the angle is about
                        // -49.3 degrees, giving a radius of about 1.63. It peaks at 2.5 near
                        // t=5.6, where the angle is 0. At t=14 the angle is 90 degrees, so the
                        // radius is 0 and the orbs meet at the centre as they land.
                        radius = 2.5 * FastMath.cos(FastMath.toRadians(150d / 14d * t - 60));

                        // Drops 8/14 of a block per run, so after 14 runs the centre is back at
                        // the target's height.
                        l.subtract(0, 8d / 14, 0);

                        // Orbs sit 120 degrees apart; each is drawn by shifting l out to its spot
                        // and back again, so l stays on the centre line.
                        for (int i = 0; i < 3; i++) {
                            double radian = FastMath.toRadians(i * 120 + rotation);
                            l.add(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);

                            Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, l, 3);
                            Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, l, 3);

                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.8f), 0.175f, 0.175f, 0.175f, 1, 5, l, 40);
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.8f), 0.175f, 0.175f, 0.175f, 1, 5, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 7, l, 40);

                            // First run only: a small soul-fire circle burst at each of the three
                            // orbs, with pitch set to 0 first.
                            if (t == 1) {
                                l.setPitch(0);
                                Utils.drawParticleCircleExplosion(player, l, 0, 0.5, 0, 0, 0, 0, 0, 30, 0.3f, true, ParticleEffect.SOUL_FIRE_FLAME);
                            }

                            // Must undo the exact offset added above; otherwise the centre drifts
                            // and the next orb, and the next run, start from the wrong place.
                            l.subtract(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                        }

                        // The ring runs on ticks 1 to 13 only, climbing 7/13 of a block each time,
                        // so it reaches 7 blocks up on the 13th run while the orbs are about 0.57
                        // blocks above the target.
                        if (t <= 13) {
                            ringLoc.add(0, 7d / 13, 0);
                            // Places 26 points at 14 degree steps (0 to 350) on a circle of radius
                            // 2.75, using the same add-then-subtract step to keep ringLoc centred.
                            for (int j = 0; j < 360; j += 14) {
                                double radian = Math.toRadians(j);
                                ringLoc.add(FastMath.cos(radian) * 2.75, 0, FastMath.sin(radian) * 2.75);
                                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0, 1, ringLoc, 40);
                                ringLoc.subtract(FastMath.cos(radian) * 2.75, 0, FastMath.sin(radian) * 2.75);
                            }
                        }

                        // Reached on the 14th run, after the orbs have been drawn at the target
                        // with radius 0; cancel stops later runs, but the rest of this run still
                        // executes.
                        if (t >= 14) {
                            cancel();

                            world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.75f, 1.45f);
                            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.75f, 0.75f);
                            world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.8f);
                            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.75f, 1.5f);

                            ParticleEffect.EXPLOSION_LARGE.display(player, 2, 1.5f, 2, 0, 8, loc, 40);
                            ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.225f, 150, loc, 40);
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.2f, 50, loc, 40);
                            // A fresh clone with pitch and yaw set to 0; being a local, it leaves
                            // the orb field l untouched.
                            Location l = loc.clone().add(0, 0.15, 0);
                            l.setPitch(0);
                            l.setYaw(0);
                            Utils.drawParticleCircleExplosion(player, l, 0, 2, 0, 0, 0, 0, 0, 85, 3f, true, ParticleEffect.CRIT_MAGIC);
                            Utils.drawParticleCircleExplosion(player, l, 0, 1.25, 0, 0, 0, 0, 0, 70, 0.36f, true, ParticleEffect.SOUL_FIRE_FLAME);

                            // Searches a box reaching 3 blocks each way on X and Z and 4 on Y from
                            // the target, 6 by 8 by 6 in all; each entity that passes
                            // Utils.canBeDamaged is hit once.
                            for (Entity e : world.getNearbyEntities(loc, 3, 4, 3)) {
                                if (Utils.canBeDamaged(player, e)) {
                                    // The unscaled enhanced damage goes in as the damage
                                    // multiplier, tagged magical with a melee attack type; if the
                                    // box holds no damageable entity, no damage is dealt.
                                    data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damage).target((LivingEntity) e).damageType(DamageType.MAGICAL).attackType(AttackType.MELEE));
                                }
                            }
                        }
                    }
                }.runTaskTimer(plugin, 0, 1);
            }
        };
    }

}
