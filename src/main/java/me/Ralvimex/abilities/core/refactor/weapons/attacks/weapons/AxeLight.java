/*
 * Defines the axe's light attack string: a five-swing combo plus a two-swing enhanced attack, all
 * sharing one hit-detection mechanic. Each swing plays its sounds, draws a coloured half-arc with
 * `drawHalfArc`, then runs the mechanic with its combo index. The mechanic ray-traces for one
 * direct target and sweeps a cone around the look direction for splash targets. It reports whether
 * anything was damaged, and the swing plays impact sounds only on a hit. The enhanced attack
 * halves the incoming damage and runs the fifth-hit logic twice from a repeating task.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import static me.Ralvimex.Constants.FIVE_HIT_COMBO_MULTIPLIERS;
import static me.Ralvimex.utils.ParticleEffect.CRIT_MAGIC;
import static me.Ralvimex.utils.ParticleEffect.DUST_COLOR_TRANSITION;
import static me.Ralvimex.utils.ParticleEffect.ELECTRIC_SPARK;
import static me.Ralvimex.utils.ParticleEffect.EXPLOSION_NORMAL;
import static me.Ralvimex.utils.ParticleEffect.SMOKE_NORMAL;
import static me.Ralvimex.utils.Utils.canBeDamaged;
import static me.Ralvimex.utils.Utils.drawHalfArc;
import static me.Ralvimex.utils.Utils.drawParticleCircleExplosion;
import static me.Ralvimex.utils.Utils.getTransition;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.items.WeaponType;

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
 * Registers its mechanic and swings in the inherited lists, so everything happens in the
 * constructor and no methods are overridden.
 */
public class AxeLight extends AttackString {
    public AxeLight(Core plugin) {
        super(plugin);
        // Identifier for this attack string; `mWeaponType` ties it to axes.
        mId = "axe_light";
        mWeaponType = WeaponType.AXE;

        /* Hit detection: direct target by ray trace, then a cone for splash damage */
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            // The cone threshold is compared against a cosine. Indexes 0–1 use 0.6 (about 53°
            // either side of the look direction), index 2 uses the widest cone at 0.4 (about 66°),
            // and index 3, index 4 and the enhanced swings use the narrowest at 0.66 (about 49°).
            double angle;
            switch (attackIndex) {
                case 0:
                case 1:
                    angle = 0.6;
                    break;
                case 2:
                    angle = 0.4;
                    break;
                default:
                    angle = 0.66;
            }
            // Measures from 1.1 blocks above the feet, so the ray and the cone start near chest
            // height rather than at the ground.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;

            Entity target = null;
            // The ray has a 0.5 radius and only stops on entities that pass `canBeDamaged`, so the
            // first damageable entity along the look line within attack range becomes the direct
            // target.
            final RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> canBeDamaged(mEntity, entity));
            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    final LivingEntity le = (LivingEntity) target;
                    // Direct damage is the swing's damage times the combo multiplier for this
                    // index. `attackIndex` must therefore be a valid index into
                    // `FIVE_HIT_COMBO_MULTIPLIERS`.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * FIVE_HIT_COMBO_MULTIPLIERS[attackIndex]).attackType(AttackType.MELEE));
                    final Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                    CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40.0);
                    // Only the fifth hit and the enhanced swings, which all pass index 4, add
                    // explosion particles.
                    if (attackIndex >= 4) {
                        EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40.0);
                    }
                    hit = true;
                }
            }

            // The box is centred on the feet, not the raised origin, and extends range blocks
            // horizontally and 5 vertically. The cone test below then narrows it down.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // The direct target is skipped by UUID so it is not damaged a second time as
                // splash. When nothing was hit directly, every damageable entity in the box is a
                // candidate.
                if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && canBeDamaged(mEntity, e)) {
                    // The vector points from the raised origin to the entity's feet. For an entity
                    // close by and below chest height, this tilts it downward and lowers its dot
                    // product with the look direction.
                    final Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // between them. An entity 40° off the look line gives about 0.77, which passes
                    // every threshold. One 60° off gives 0.5, which passes only the index-2
                    // threshold of 0.4.
                    if (toMobVector.dot(dir) > angle) {
                        final LivingEntity le = (LivingEntity) e;
                        // Splash takes a fifth of the direct amount, with negative knockback
                        // bonus. For damage 1.0 and multiplier 1.2, the direct hit deals 1.2× and
                        // each splash target 0.24×.
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2).attackType(AttackType.MELEE).knockbackBonus(-40.0));
                        final Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                        CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40.0);
                        if (attackIndex >= 4) {
                            EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40.0);
                        }
                        hit = true;
                    }
                }
            }
            // True if either the direct target or at least one splash target was damaged. Callers
            // use this to decide whether to play impact sounds.
            return hit;
        });

        // The five swings in combo order. Each passes its own position (0–4) as the attack index,
        // and they differ only in sound pitches and arc orientation.
        mAttacks = new ArrayList<>(Arrays.asList(
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    // Sounds play at the feet, while the arc and the impact sounds use the raised
                    // location.
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.9f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.7f);
                    double range = mParameters.getAttackRange();
                    // The arc is drawn one block inside the attack range. `isOffhand()` is passed
                    // through so the arc can follow the swinging hand.
                    drawHalfArc(mPlugin, loc, range - 1, 240, -15, 150, isOffhand(), 5, 0, 0, 0.25, (l, rings) -> {
                        // Particle colour shifts with the ring number and size grows slightly.
                        // Ring 3 gives a transition of 0.5 and a size of 1.05; ring 6 gives 1.0
                        // and 1.1.
                        DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                        // Outer rings (4 and up) add electric sparks on top of the dust.
                        if (rings >= 4) {
                            ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                        }
                    });
                    // Assumes the hit-detection mechanic added above sits at index 0 of
                    // `mCastMechanics`.
                    if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.6f);
                    double range = mParameters.getAttackRange();
                    drawHalfArc(mPlugin, loc, range - 1, 315, -15, 150, isOffhand(), 5, 0, 0, 0.25, (l, rings) -> {
                        DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                        if (rings >= 4) {
                            ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                        }
                    });
                    if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.8f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);
                    double range = mParameters.getAttackRange();
                    // The third swing passes index 2, which gets the widest splash cone in the
                    // mechanic.
                    drawHalfArc(mPlugin, loc, range - 1, 170, 0, 195, isOffhand(), 5, 0, 0, 0.25, (l, rings) -> {
                        DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                        if (rings >= 4) {
                            ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                        }
                    });
                    if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 1f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
                    double range = mParameters.getAttackRange();
                    // The fourth and fifth swings pass 20 where earlier swings pass 0 in the same
                    // argument position, changing the arc's shape.
                    drawHalfArc(mPlugin, loc, range - 1, 70, 15, 210, isOffhand(), 5, 0, 20, 0.25, (l, rings) -> {
                        DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                        if (rings >= 4) {
                            ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                        }
                    });
                    if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() {
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
                    // The finisher adds an extra zombie-infect sound and, in its arc, smoke on the
                    // outer rings.
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);
                    double range = mParameters.getAttackRange();
                    drawHalfArc(mPlugin, loc, range - 1, 285, -30, 165, isOffhand(), 5, 0, 20, 0.25, (l, rings) -> {
                        DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                        if (rings >= 4) {
                            ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                            SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40.0);
                        }
                    });
                    // Index 4 selects the 0.66 cone and the explosion particles on every entity
                    // hit.
                    if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            }
        ));

        // Enhanced attack: two quick swings, each dealing half the incoming damage. Together they
        // add up to one full fifth-hit direct strike per target hit by both.
        mEnhancedAttack = new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // Halved once here, before scheduling, so each of the two swings uses 0.5 ×
                // damage.
                damage *= 0.5;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                // `damage` is reassigned above, so an effectively final copy is needed for use
                // inside the anonymous runnable.
                final double finalDamage = damage;
                // The task runs immediately and then every 2 ticks. `t` counts swings and indexes
                // `angles`, so exactly two runs happen.
                new BukkitRunnable() {
                    int t = 0;
                    // Arc start angles for the first and second swing.
                    final int[] angles = new int[]{190, 285};
                    final double range = mParameters.getAttackRange();
                    @Override
                    public void run() {
                        // Read before `t` is incremented, so run 0 uses 190 and run 1 uses 285.
                        int angle = angles[t];
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
                        // Pitches drop with each swing. Run 0 plays 1.65, 0.8 and 0.9; run 1 plays
                        // 1.5, 0.5 and 0.6.
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f - 0.15f * t);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f - 0.3f * t);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f - 0.3f * t);
                        t++;
                        // True only during the second run, after `t` has become 2. That run adds a
                        // ground burst and stops the timer.
                        if (t >= 2) {
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
                            Location l = mEntity.getLocation().add(0, 0.15, 0);
                            // Clearing pitch and yaw keeps the entity's view rotation out of the
                            // ground circle's orientation.
                            l.setPitch(0);
                            l.setYaw(0);
                            drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, CRIT_MAGIC);
                            drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, SMOKE_NORMAL);
                            EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40.0);
                            // `cancel()` only prevents later runs. The rest of this run still
                            // executes, so the second swing's arc and damage still happen.
                            cancel();
                        }
                        // `loc` was captured when the attack started, so both arcs are drawn from
                        // the starting position even if the entity moves. Hit detection, by
                        // contrast, reads the entity's current location.
                        drawHalfArc(mPlugin, loc, range - 0.5, angle, 0, 170, isOffhand(), 5, 0, 0, 0.25, (l, rings) -> {
                            DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(getTransition(color, rings / 6.0), (float) (1.1f + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40.0);
                            if (rings >= 4) {
                                ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40.0);
                                SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40.0);
                            }
                        });
                        // Both swings reuse the fifth-hit index, so they get its multiplier, cone
                        // and explosion particles.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
                            // `t` is already incremented here: the first swing (`t` = 1) plays the
                            // knockback sound and the second (`t` = 2) plays the crit sound.
                            world.playSound(loc, (t >= 2) ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
                        }
                    }
                }.runTaskTimer(plugin, 0L, 2L);
            }
        };
    }
}
