/*
 * Builds the axe's light attack string: one shared hit mechanic, a five-step combo and an enhanced
 * attack. The constructor adds a single cast mechanic to mCastMechanics, and every combo step and
 * both enhanced swings call it through mCastMechanics.get(0), passing a step index that picks the
 * side-hit cone and the combo damage multiplier. Each step plays swing sounds, draws an arc of
 * particles, then runs the mechanic and plays impact sounds only when it reports a hit. The
 * enhanced attack spreads two swings over a repeating task two ticks apart and ends in a burst.
 * Because the attacks fetch the mechanic by position 0, adding another mechanic ahead of it would
 * change what they all call.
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

public class AxeLight extends AttackString {
    /**
     * All state is set here: the id, the weapon type, the shared mechanic, the combo list and the
     * enhanced attack.
     */
    public AxeLight(Core plugin) {
        super(plugin);
        mId = "axe_light";

        mWeaponType = WeaponType.AXE;

        // The mechanic takes a combo step index and a damage scale and returns whether anything
        // was hit; callers use that result only to decide whether to play impact sounds. The index
        // must be a valid position in Constants.FIVE_HIT_COMBO_MULTIPLIERS, and the callers here
        // pass 0 to 4.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            //minimum cosine between look direction and direction to a mob for the side hits
            double angle;
            // The threshold is a cosine, so a lower value widens the cone: 0.6 allows about 53
            // degrees either side of the look direction for steps 0 and 1, 0.4 about 66 degrees
            // for step 2, and 0.66 about 49 degrees for step 3, index 4 and anything else through
            // default.
            switch (attackIndex) {
                case 0:
                case 1:
                    angle = 0.6;
                    break;
                case 2:
                    angle = 0.4;
                    break;
                case 3:
                default:
                    angle = 0.66;
                    break;
            }

            // The origin is raised 1.1 blocks above the caster's feet, so both the ray trace and
            // the cone test start above the ground.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;

            Entity target = null;
            // Casts a ray of length range along the look direction, widened by 0.5 around each
            // entity's box, keeping only entities Utils.canBeDamaged accepts for this caster; at
            // most one entity comes back.
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> (Utils.canBeDamaged(mEntity, entity)));
            if (result != null) { //target entity in crosshairs
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity) target;
                    // The crosshair target takes the full scaled damage: damage times this step's
                    // combo multiplier, with no side-hit reduction.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex])
                            .attackType(AttackType.MELEE));
                    Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
                    // Only index 4 and above add the explosion puff, which here means the finisher
                    // and both enhanced swings.
                    if (attackIndex >= 4)
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
                    hit = true;
                }
            }

			// The search box is centred on the caster's feet, not on the raised origin, and
			// reaches range horizontally and 5 vertically each way; the cone test below keeps only
			// what lies in front.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) { //nearby entities hit at reduced damage
                // Skipping the crosshair target by UUID keeps it from being damaged a second time
                // at the reduced rate.
                if ((target != null && target.getUniqueId().equals(e.getUniqueId())) || !Utils.canBeDamaged(mEntity, e)) continue; //detect only non hit entities

                // The vector runs from the raised origin to the entity's feet, so a close mob
                // points steeply downward and gets a lower dot product, which can drop it out of
                // the cone.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // Both vectors are unit length, so the dot product is the cosine of the angle
                // between them; with angle 0.6, a mob 45 degrees to the side gives about 0.71 and
                // is hit, while one at 60 degrees gives 0.5 and is missed.
                if (toMobVector.dot(dir) > angle) { //entity in hitbox
                    LivingEntity le = (LivingEntity) e;
                    // Side hits deal a fifth of the target's damage with 40 less knockback; for
                    // damage 10 and a multiplier of 1 that is 2 instead of 10.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2)
                            .attackType(AttackType.MELEE)
                            .knockbackBonus(-40));
                    Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
                    if (attackIndex >= 4)
                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
					hit = true;
				}
			}

			// True if the crosshair target or at least one side entity was hit.
			return hit;
		});

        //five-hit combo patterns
        mAttacks = new ArrayList<>(Arrays.asList(
            new BasicAttack() { //1
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.9f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.7f);
                    double range = mParameters.getAttackRange();
                    // The arc radius is one block shorter than the attack range; the numeric
                    // arguments differ from step to step and give each swing its own shape.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, 240, -15, 150, isOffhand(), 5, 0, 0, 0.25,
                            (l, rings) -> {
                                // Each point's colour moves away from the weapon colour by rings /
                                // 6.0, and its dust size grows by 0.1 per six rings, so ring 3
                                // draws at size 1.05; from ring 4 on, sparks are added.
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 4) 
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                            }
                    );
                    // Hit detection runs right after the arc call, and the two impact sounds play
                    // at the raised origin only when the mechanic reports a hit.
                    if (mCastMechanics.get(0).execute(0, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() { //2
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.75f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.6f);
                    double range = mParameters.getAttackRange();
                    Utils.drawHalfArc(mPlugin, loc, range - 1, 315, -15, 150, isOffhand(), 5, 0, 0, 0.25,
                            (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 4) 
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                            }
                    );
                    // Index 1 shares step 0's 0.6 cone but picks the second combo multiplier.
                    if (mCastMechanics.get(0).execute(1, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() { //3
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    loc.getDirection().normalize();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.8f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.65f);
                    double range = mParameters.getAttackRange();
                    Utils.drawHalfArc(mPlugin, loc, range - 1, 170, 0, 195, isOffhand(), 5, 0, 0, 0.25,
                            (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 4) 
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                            }
                    );
                    // Index 2 gets the widest cone, 0.4.
                    if (mCastMechanics.get(0).execute(2, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() { //4
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.0f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 1.0f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
                    double range = mParameters.getAttackRange();
                    // Unlike the first three steps, this call passes 20 instead of 0 as its tenth
                    // argument, as the finisher also does.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, 70, 15, 210, isOffhand(), 5, 0, 20, 0.25,
                            (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 4) 
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                            }
                    );
                    // Index 3 falls into the 0.66 cone.
                    if (mCastMechanics.get(0).execute(3, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            },
            new BasicAttack() { //5 finisher
                @Override
                public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                    Location loc = mEntity.getLocation().add(0, 1.1, 0);
                    World world = loc.getWorld();
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.55f);
                    // The finisher adds a fourth swing sound on top of the three that every step
                    // plays.
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.75f);
                    double range = mParameters.getAttackRange();
                    Utils.drawHalfArc(mPlugin, loc, range - 1, 285, -30, 165, isOffhand(), 5, 0, 20, 0.25,
                            (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1 + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                // Among the combo steps, only the finisher adds smoke to the
                                // sparks on outer rings.
                                if (rings >= 4) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                }
                            }
                    );
                    // Index 4 is the only combo step that triggers the explosion particles inside
                    // the mechanic.
                    if (mCastMechanics.get(0).execute(4, damage)) {
                        world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 1.1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.65f);
                    }
                }
            }
        ));

        mEnhancedAttack = new BasicAttack() { //two quick swings, the second ending in a burst
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // Each of the two swings deals half the passed damage before the finisher
                // multiplier, so two hits on the same crosshair target add up to one full-damage
                // hit.
                damage *= 0.5;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                // The copy is needed because damage is reassigned above, so the anonymous runnable
                // can't capture it and reads finalDamage instead.
                double finalDamage = damage;

                // Scheduled with no delay and a period of 2 ticks, so the first swing runs at once
                // and the second two ticks later.
                new BukkitRunnable() {
                    // t counts the swings run so far and indexes angles, so it must stay below 2
                    // whenever it is read at the top of run.
                    int t = 0;
                    final int[] angles = new int[]{190, 285};
                    // Range is read once when the runnable is built, so both swings use the same
                    // value.
                    final double range = mParameters.getAttackRange();
                    @Override
                    public void run() {
                        int angle = angles[t];

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 1.25f, 0.7f);
                        // Pitches drop with t: 1.65, 0.8 and 0.9 on the first swing, then 1.5, 0.5
                        // and 0.6 on the second.
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f - 0.15f * t);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f - 0.3f * t);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f - 0.3f * t);

                        // t is advanced before the burst check and the hit sound, so from here on
                        // it is 1 during the first swing and 2 during the second.
                        t++;
                        // Second swing only: plays the burst and cancels the task. Cancelling
                        // stops later runs, but the rest of this run still draws the second arc
                        // and deals its damage.
                        if (t >= 2) {
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);

                            // The burst is centred 0.15 above the caster's current feet, while
                            // both arcs use loc, captured when the attack started.
                            Location l = mEntity.getLocation().add(0, 0.15, 0);
                            // Pitch and yaw are zeroed, so the caster's view direction isn't
                            // carried into the burst draw.
                            l.setPitch(0);
                            l.setYaw(0);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
                            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
                            cancel();
                        }

                        //draw particles
                        Utils.drawHalfArc(mPlugin, loc, range - 0.5, angle, 0, 170, isOffhand(), 5, 0, 0, 0.25,
                                (l, rings) -> {
                                    // Same colour ramp as the combo steps, but the dust starts at
                                    // size 1.1 instead of 1.
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float)(1.1f + 0.1f * (rings / 6.0))), 0, 0, 0, 1, 1, l, 40);
                                    if (rings >= 4) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.06f, 1, l, 40);
                                    }
                                }
                        );
                        // Both swings pass index 4, so they use the finisher's multiplier, the
                        // 0.66 cone and the explosion particles.
                        if (mCastMechanics.get(0).execute(4, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.8f);
                            // With t already advanced, a hit on the first swing plays the
                            // knockback sound and a hit on the second plays the crit sound.
                            world.playSound(loc, (t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK), 1.25f, 0.75f);
                        }
                    }
                }.runTaskTimer(plugin, 0, 2);
            }
        };
    }
}
