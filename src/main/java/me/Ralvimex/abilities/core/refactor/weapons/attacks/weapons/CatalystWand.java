/*
 * Defines the catalyst wand's four-hit combo and its enhanced attack. The constructor registers
 * three cast mechanics in a fixed order: full-multiplier magical melee damage, the same damage at
 * 20%, and a ray trace that stores the aim point in mTargetLoc. Each combo attack plays sounds,
 * draws a particle shape and calls fireBolt with its own combo multiplier. The enhanced attack
 * runs the ray-trace mechanic by index, then fires three homing bolts two ticks apart toward the
 * stored point.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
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
	 * Aim point shared between cast mechanic 2, which writes it, and the enhanced attack, which
	 * reads it straight after running that mechanic; each enhanced cast overwrites it.
	 */
	private Location mTargetLoc = null;

	/**
	 * The order of the mCastMechanics.add calls fixes their indices, and the enhanced attack
	 * fetches the ray-trace mechanic by index 2, so inserting or reordering mechanics shifts that
	 * lookup.
	 */
	public CatalystWand(Core plugin) {
		super(plugin);
		mId = "catalyst_wand";
		mWeaponType = WeaponType.CATALYST;

		// Mechanic 0 applies the full multiplier as magical melee damage to getMechanicTarget's
		// result, but only if it is a living entity that mEntity may damage; it returns true only
		// when damage was dealt.
		mCastMechanics.add((BasicAttackMechanic) (int attackIndex, double damage) -> {
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity)
						.attackParameters(mParameters)
						.damageType(DamageType.MAGICAL)
						.attackType(AttackType.MELEE)
						.damageMultiplier(damage);
				mData.skillDamage(info);
				return true;
			}
			return false;
		});

		// Mechanic 1 has the same checks as mechanic 0 but scales the multiplier by 0.2, so a
		// damage argument of 10 yields a multiplier of 2.
		mCastMechanics.add((BasicAttackMechanic) (int attackIndex, double damage) -> {
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity)
						.attackParameters(mParameters)
						.damageType(DamageType.MAGICAL)
						.attackType(AttackType.MELEE)
						.damageMultiplier(damage * 0.2);
				mData.skillDamage(info);
				return true;
			}
			return false;
		});

		// Resolves the target location for the enhanced attack
		mCastMechanics.add((BasicAttackMechanic) (int attackIndex, double damage) -> {
			World world = mEntity.getWorld();
			// Traces from the eyes along the facing direction up to the attack range, ignoring
			// fluids and passable blocks, with a 0.5 ray size, and counts only entities mEntity
			// can damage; a block or entity hit gives its hit position, otherwise the point at
			// full range ahead of the eyes is used.
			RayTraceResult result = world.rayTrace(mEntity.getEyeLocation(), mEntity.getLocation().getDirection(), mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.5, entity -> Utils.canBeDamaged(mEntity, entity));
			if (result != null) {
				mTargetLoc = result.getHitPosition().toLocation(world);
			} else {
				mTargetLoc = mEntity.getEyeLocation().add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));
			}
			return true;
		});

		// Combo steps in order; step i fires with FOUR_HIT_COMBO_MULTIPLIERS[i] times the incoming
		// damage.
		mAttacks = new ArrayList<>(Arrays.asList(
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.65f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.5f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.75f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.7f);
					// The callback gets each drawn point with its ring number; ring / 4.0 blends
					// light blue toward white, so ring 2 is halfway, and dust size grows by 0.1
					// per ring, giving 0.9 + 0.3 = 1.2 at ring 3.
					Utils.drawCurvedStab(plugin, loc, 0.3, 2.5, 180, -15, 90, isOffhand(), 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4.0), (WAND_BASE_SIZE + (0.1f * ring))), 0, 0, 0, 1, 1, l, 40);
						// Electric sparks are added only from ring 3 onward, marking the outer
						// part of the shape.
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					// The bolt starts 1.25 above the feet, slightly above the 1.1 particle origin,
					// and uses the direction captured before the sounds and particles.
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * damage);
				}
			},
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
					// Same colour and spark rules as step one, but the dust size starts at a fixed
					// 0.65 instead of WAND_BASE_SIZE.
					Utils.drawHalfArc(plugin, loc, 2, 240, 0, 150, isOffhand(), 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4.0), 0.65f + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * damage);
				}
			},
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
					Utils.drawHalfArc(plugin, loc, 2, 15, 0, 150, isOffhand(), 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4.0), 0.65f + (0.1f * ring)), 0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					fireBolt(mEntity.getLocation().add(0, 1.25, 0), dir, Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * damage);
				}
			},
			new BasicAttack() {
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
					Location loc = mEntity.getLocation().add(0, 1.1, 0);
					World world = loc.getWorld();
					Vector dir = loc.getDirection().normalize();
					// Side offset for the first half of the finisher: at angle 0 the vector is
					// (0.3, 0, 0), and it is then tilted by pitch and turned by yaw so the 0.3
					// shift follows the view. The Z rotation by 0 changes nothing.
					double radian = Math.toRadians(0);
					Vector vec = new Vector(FastMath.cos(radian) * 0.3, 0, FastMath.sin(radian) * 0.3);
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
					world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.8f);
					Utils.drawCurvedStab(plugin, loc, 0.65, 2.5, -170, -30, 50, isOffhand(), 4, 0, 0, 0.25, (Location l, int ring) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4.0), (WAND_BASE_SIZE + (0.1f * ring))), 0, 0, 0, 1, 1, l, 40);
						if (ring >= 3) {
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
						}
					});
					// The finisher splits its multiplier across two bolts, each getting half, so
					// together they match one full step-four hit.
					fireBolt(loc, dir, (damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]) / 2);
					// The second half runs after half the time RPGWeapon.getAttackSpeedTime gives
					// for the attack speed, so faster attack speeds shorten the gap.
					new BukkitRunnable() {
						@Override
						public void run() {
							// Position and view are read again when the task runs, so the second
							// stab follows wherever the entity has moved or turned during the
							// delay.
							Location loc = mEntity.getLocation().add(0, 1.1, 0);
							// 180 degrees puts the 0.3 offset on the side opposite the first stab,
							// giving (-0.3, 0, about 0) before rotation.
							double radian = Math.toRadians(180);
							Vector vec = new Vector(FastMath.cos(radian) * 0.3, 0, FastMath.sin(radian) * 0.3);
							vec = VectorUtils.rotateZAxis(vec, 0);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							loc.add(vec);
							Utils.drawCurvedStab(plugin, loc, 0.65, 2.5, -10, -30, 50, isOffhand(), 4, 0, 0, 0.25, (Location l, int ring) -> {
								ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(173, 230, 255), Color.fromRGB(255, 255, 255), ring / 4.0), (WAND_BASE_SIZE + (0.1f * ring))), 0, 0, 0, 1, 1, l, 40);
								if (ring >= 3) {
									ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
								}
							});
							world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f);
							world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.75f);
							world.playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
							world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 1.9f);
							// Unlike the first half, this uses the direction at run time, not the
							// one captured when the finisher began.
							fireBolt(loc, loc.getDirection(), (damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]) / 2);
						}
					}.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 2);
				}
			}
		));

		mEnhancedAttack = new BasicAttack() {
			// Runs mechanic 2 first so mTargetLoc holds a fresh aim point before fire reads it;
			// the arguments 0, 0 are not used by that mechanic.
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, 0);
				fire(mTargetLoc, damage);
			}

			// Schedules the volley with runTaskTimer at delay 0 and period 2, so the first bolt
			// fires at once and the rest follow every two ticks.
			private void fire(Location targetLoc, double damage) {
				new BukkitRunnable() {
					final World world = mEntity.getWorld();
					int t = 0;
					double angle = 0;
					// The target is copied into a final field when the task is built, so later
					// writes to mTargetLoc do not redirect a volley already in flight; a null
					// target falls back to the point at attack range ahead of a spot 1.25 above
					// the feet.
					final Location tLoc = targetLoc != null ? targetLoc : mEntity.getLocation().add(0, 1.25, 0).add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));

					@Override
					public void run() {
						t++;
						// Angle steps 120, 240, 360 over the three runs, so each bolt gets a
						// different angle value.
						angle += 120;
						Location loc = mEntity.getLocation();
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.8f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.9f);
						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
						world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.25f, 2.0f);
						// Each of the three bolts carries a third of the damage, so the volley
						// totals the full amount.
						fireHomingBolt(tLoc, damage / 3, angle);
						ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 5, mEntity.getLocation(), 40);
						// t reaches 3 on the third run, which cancels the timer and draws the
						// closing circle of magic-crit particles around the entity.
						if (t >= 3) {
							this.cancel();
							Utils.drawParticleCircleExplosion(mEntity, mEntity.getLocation(), 0, 0.5F, 0, 0.0F, 0.0F, 0.0F, 0.0F, 70, 2.0F, false, ParticleEffect.CRIT_MAGIC);
						}
					}
				}.runTaskTimer(plugin, 0, 2);
			}
		};
	}

	/**
	 * Base dust size for the stab particles; each ring adds 0.1 to it.
	 */
	private static final float WAND_BASE_SIZE = 0.9f;
}
