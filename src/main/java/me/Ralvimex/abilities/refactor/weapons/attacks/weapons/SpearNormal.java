/*
 * Builds a five-step spear combo and a two-part enhanced attack on top of AttackString. The
 * constructor first registers one cast mechanic that takes a combo index and a damage value. It
 * strikes the nearest damageable entity along the look ray, then strikes every other damageable
 * entity inside a forward cone at one fifth of that damage, and reports whether anything was hit.
 * Each combo entry plays sounds, draws particles through Utils helpers, then runs that mechanic
 * with its own position as the index and plays impact sounds only on a hit. The enhanced attack
 * runs the index-3 swing at half damage and schedules the index-4 double stab four ticks later
 * with the same halved damage.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Every attack fetches the hit mechanic with mCastMechanics.get(0) when it runs, so the lambda
 * below must stay first in that list or all swings would call a different mechanic.
 */
public class SpearNormal extends AttackString {
    public SpearNormal(Core plugin) {
        super(plugin);
        mId = "spear_normal";
        mWeaponType = WeaponType.SPEAR;
        mCastMechanics.add((BasicAttackMechanic) (i, damage) -> {
            // angle is a cosine threshold compared against the dot product of two unit vectors, so
            // a smaller value means a wider cone. 0.9 allows about 26 degrees off the aim line,
            // 0.6 about 53, 0.45 about 63 and 0.8 about 37. The 0.5 default (60 degrees) applies
            // only to an index outside 0 to 4.
            double angle = 0.5;
            switch (i) {
                case 0:
                case 1:
                    angle = 0.9;
                    break;
                case 2:
                    angle = 0.6;
                    break;
                case 3:
                    angle = 0.45;
                    break;
                case 4:
                    angle = 0.8;
                    break;
            }

            // The hit origin is always recomputed here at 1.1 above the feet, whatever origin the
            // calling attack used for its particles.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            // getDirection derives the unit look vector from the location's yaw and pitch, so dir
            // matches where the entity faces at the moment of the call.
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;

            Entity target = null;

            //Hit most nearby mob
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5,
                entity -> Utils.canBeDamaged(mEntity, entity));
            // rayTraceEntities returns null when no filtered entity lies within range. The 0.5 ray
            // size widens each candidate's box, and only the closest hit is kept as the primary
            // target.
            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity) target;
                    // The primary target takes the full combo share: damage times
                    // FIVE_HIT_COMBO_MULTIPLIERS[i]. This means i must be a valid index into that
                    // array, and the callers pass 0 to 4.
                    mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[i])
                        .attackType(AttackType.MELEE));

                    // Particles are anchored at half the target's height so they appear on the
                    // body rather than at the feet.
                    Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                    // Index 4 is the combo finisher. It gets denser crit and explosion bursts plus
                    // smoke, against 50 crits and 8 explosions on earlier hits.
                    if (i >= 4) {
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 65, eloc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 15, eloc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(le, 0, 0, 0, 0.2f, 20, eloc, 40);
                    } else {
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 50, eloc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);
                    }

                    // Setting hit here lets the caller play impact sounds even when the cone sweep
                    // below finds nobody else.
                    hit = true;
                }
            }

            //Hit all mobs in front of you
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // If target already hit or can't be damaged, skip
                if ((target != null && target.getUniqueId().equals(e.getUniqueId())) ||
                    !Utils.canBeDamaged(mEntity, e)) {
                    // Skipping the primary target by UUID keeps it from taking a second, reduced
                    // hit in the same swing.
                    continue;
                }
                // The box search is centred on the feet with half-extents of range, 5 and range.
                // This vector is then taken from the raised origin to each entity's feet, so it
                // tilts slightly downward. For example, an entity 3 blocks straight ahead on level
                // ground with a level look gives (3, -1.1, 0), which normalises to about (0.939,
                // -0.344, 0). Its dot product of 0.939 passes even the narrow 0.9 cone of index 0.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                //If target is infront of player, damage it
                if (toMobVector.dot(dir) > angle) {
                    LivingEntity le = (LivingEntity) e;
                    // Entities in the cone take only 0.2 of the primary share, plus a knockback
                    // bonus of -40 that the primary target does not get. With a combo multiplier
                    // of 1.0 and damage 10, the primary takes 10 and each bystander 2.
                    mData.skillDamage(new DamageParameters(le)
                        .attackParameters(mParameters)
                        .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[i] * 0.2)
                        .attackType(AttackType.MELEE)
                        .knockbackBonus(-40));

                    Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                    if (i >= 4) {
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 65, eloc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 15, eloc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(le, 0, 0, 0, 0.2f, 20, eloc, 40);
                    } else {
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 50, eloc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);
                    }

                    hit = true;
                }
            }
            // Returns true if either the ray hit or at least one cone hit landed, and false when
            // both found nothing.
            return hit;
        });
        // List order is combo order. Each entry passes its own position (0 to 4) to the mechanic,
        // which picks both the cone width and the combo multiplier.
        mAttacks = new ArrayList<>(Arrays.asList(
            //Diagonally in from up
            //Fully horizontal into vertical thrust
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.2f);

                    double range = mParameters.getAttackRange();
                    // The stab is drawn to range - 0.25, just short of the hit range. The callback
                    // colours each ring by ring / 3 of the way through the colour transition and
                    // grows the dust by 0.05 per ring (1.3 at ring 0, 1.45 at ring 3). Rings 3 and
                    // up add ash and sparks.
                    Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.25, 175, -20, 100, isOffhand(), 5, 0, 0, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 3) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                        }
                    });

                    // Index 0 uses the 0.9 cone, so only entities close to the aim line take the
                    // secondary hit.
                    if (mCastMechanics.get(0).execute(0, damage)) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    // This swing draws from 1 block up instead of 1.1. That affects only the
                    // visuals, since the mechanic computes its own origin.
                    Location loc = mEntity.getLocation().add(0, 1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.3f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

                    double range = mParameters.getAttackRange();
                    // The call matches the first stab except for the 35 in place of 175 and the 4
                    // in place of 0. It also shares the index-0 cone width via index 1.
                    Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.25, 35, -20, 100, isOffhand(), 5, 0, 4, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 3) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                        }
                    });

                    if (mCastMechanics.get(0).execute(1, damage)) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                    }
                }
            },
            //Left into right spin
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.9f);
                    // The arrow-shoot layer is added only to the two half-arc swings (indices 2
                    // and 3) and the enhanced opener.
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.85f);

                    double range = mParameters.getAttackRange();
                    // The half arc's radius is range - 2, and this callback's colour runs over
                    // rings / 9. For example, ring 9 reaches a transition of 1.0 and a dust size
                    // of 1.3, while rings 0 to 4 also add crit particles.
                    Utils.drawHalfArc(mPlugin, loc, range - 2, 120, 0, 180, isOffhand(), 11, 0, 0, 0.25, (l, rings) -> {
                        if (rings <= 4) {
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        }
                        // rings / 9d yields a double, so the size sum is cast back to float for
                        // DustOptions.
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9d), (float) (1.2f + 0.1f * (rings / 9d))), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 8) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                        }
                    });

                    // Index 2 widens the cone to 0.6, matching the sweeping arc, and adds a
                    // heavier impact sound.
                    if (mCastMechanics.get(0).execute(2, damage)) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.0f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.2f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.8f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.7f);

                    double range = mParameters.getAttackRange();
                    // Only the 120 from the previous swing changes, to -14. The drawing callback
                    // and the ring thresholds are identical.
                    Utils.drawHalfArc(mPlugin, loc, range - 2, -14, 0, 180, isOffhand(), 11, 0, 0, 0.25, (l, rings) -> {
                        if (rings <= 4) {
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        }
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9d), (float) (1.2f + 0.1f * (rings / 9d))), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 8) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                        }
                    });

                    // Index 3 has the widest cone (0.45), so this sweep can catch entities well
                    // off to the side.
                    if (mCastMechanics.get(0).execute(3, damage)) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
                    }
                }
            },
            //Med thrust forward
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.2f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

                    // The extra 0.5 is subtracted again in both draw calls, so the stabs are drawn
                    // exactly to the attack range. For example, a range of 4 becomes 4.5 here and
                    // 4.0 in the drawing. The mechanic reads the unmodified range from
                    // mParameters.
                    double range = mParameters.getAttackRange() + 0.5;
                    // Left stab to right stab
                    Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, 45, -15, 100, isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 2) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                        }
                    });
                    // The same stab is drawn again with -135 in place of 45, giving a second stab
                    // from the opposite side.
                    Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, -135, -15, 100, isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 2) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                        }
                    });

                    // Index 4 is the finisher: a 0.8 cone, heavier particles in the mechanic, and
                    // three impact sounds on a hit.
                    if (mCastMechanics.get(0).execute(4, damage)) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                    }
                }
            }));
        //Left into right spin then Left stab to right stab
        mEnhancedAttack = new BasicAttack() {
            // The enhanced attack chains the index-3 sweep with the index-4 double stab. Both
            // halves call the same mechanic, each with halved damage.
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // Halving happens before both hits. For example, damage 10 sends 5 to the sweep
                // and 5 to the delayed stab.
                damage *= 0.5;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                // damage is reassigned above, so it is not effectively final and the anonymous
                // runnable cannot capture it. This copy carries the halved value into the delayed
                // hit.
                double finalDamage = damage;
                double range = mParameters.getAttackRange();
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.3f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.0f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.95f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);

                // This arc uses 9 rings instead of 11, so with the same / 9 callback the colour
                // transition ends exactly at 1.0 on the last ring.
                Utils.drawHalfArc(mPlugin, loc, range - 2, 110, 40, 180, isOffhand(), 9, 0, 0, 0.25, (l, rings) -> {
                    if (rings <= 4) {
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                    }
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 9d), (float) (1.2f + 0.1f * (rings / 9d))), 0, 0, 0, 1, 1, l, 40);
                    if (rings >= 8) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                    }
                });

                // The sweep reuses index 3, taking that step's combo multiplier and its 0.45 cone.
                if (mCastMechanics.get(0).execute(3, damage)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.75f);
                }

                // The stab runs 4 ticks later. Its particles use loc and world captured at cast
                // time, so they appear where the attack started, but the mechanic re-reads
                // mEntity's location and direction when it runs.
                new BukkitRunnable() {

                    @Override
                    public void run() {

                        // The sounds follow the entity's current position rather than the captured
                        // loc.
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.35f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);

                        // Left stab to right stab
                        Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, 45, -15, 100, isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                            if (ring >= 2) {
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });
                        Utils.drawCurvedStab(mPlugin, loc, 0.25, range - 0.5, -135, -15, 100, isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, ring / 3d), 1.3f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                            if (ring >= 2) {
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.1f, 1, l, 40);
                            }
                        });

                        // finalDamage keeps the delayed hit at the same halved value as the sweep.
                        if (mCastMechanics.get(0).execute(4, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.65f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                        }
                    }

                }.runTaskLater(plugin, 4);
            }
        };
    }
}
