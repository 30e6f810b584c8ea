/*
 * Builds a four-hit magic weapon combo plus an enhanced strike, each aimed at a point found by a
 * ray trace from the caster's eyes. Three cast mechanics are stored in order. Every attack first
 * runs the third one, which writes the shared mTargetLoc, and then reads that field. The regular
 * hits play rising sound layers and launch a homing bolt whose damage is scaled by the combo
 * multiplier for that hit. The enhanced strike plays a per-tick particle animation around the
 * target point and, when it ends, damages nearby entities through the first mechanic.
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class CatalystTome extends AttackString {

	/**
	 * Aim point shared by every attack. It is overwritten by mechanic index 2 just before each
	 * use, so its value only holds for the attack that just ran that mechanic.
	 */
	private Location mTargetLoc = null;

	public CatalystTome(Core plugin) {
		super(plugin);
		mId = "catalyst_tome";
		mWeaponType = WeaponType.CATALYST;
		// Index 0: full magical melee damage to the mechanic target, applied only when it is a
		// LivingEntity that the caster may damage; otherwise it reports false. The enhanced strike
		// looks this up by position, so the insertion order must stay as is.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity mechanicTarget = getMechanicTarget();
			if (mechanicTarget instanceof LivingEntity && Utils.canBeDamaged(mEntity, mechanicTarget)) {
				DamageParameters info = new DamageParameters((LivingEntity) mechanicTarget).attackParameters(mParameters).damageType(DamageType.MAGICAL).attackType(AttackType.MELEE).damageMultiplier(damage);
				mData.skillDamage(info);
				return true;
			}
			return false;
		});
		// Index 1: same checks as index 0 but deals one fifth of the given damage; for example, 50
		// damage becomes 10.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity mechanicTarget = getMechanicTarget();
			if (mechanicTarget instanceof LivingEntity && Utils.canBeDamaged(mEntity, mechanicTarget)) {
				DamageParameters info = new DamageParameters((LivingEntity) mechanicTarget).attackParameters(mParameters).damageType(DamageType.MAGICAL).attackType(AttackType.MELEE).damageMultiplier(damage * 0.2);
				mData.skillDamage(info);
				return true;
			}
			return false;
		});
		// Index 2: fills mTargetLoc and always returns true, so the guards that call it always go
		// on to fire.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			World world = mEntity.getWorld();
			// The trace runs from the eye location along the body's facing, up to the attack
			// range. It treats fluids as non-colliding, skips passable blocks, and uses a 0.5 ray
			// size. Only entities the caster may damage can stop it.
			RayTraceResult result = world.rayTrace(mEntity.getEyeLocation(), mEntity.getLocation().getDirection(), mParameters.getAttackRange(), FluidCollisionMode.NEVER, true, 0.5, entity -> Utils.canBeDamaged(mEntity, entity));
			if (result != null) {
				mTargetLoc = result.getHitPosition().toLocation(world);
			} else {
				// When nothing is hit, the aim point falls at full range along the look direction,
				// so mTargetLoc is never left null after this mechanic runs.
				mTargetLoc = mEntity.getEyeLocation().add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));
			}
			return true;
		});
		// One entry per combo hit, in order. Hit n uses FOUR_HIT_COMBO_MULTIPLIERS[n] and passes
		// its own signed value to fireHomingBolt. Pitches differ per hit, while the page-turn
		// sound stays at 0.75.
		mAttacks = new ArrayList<>(Arrays.asList(
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity target, double damage, Color color) {
						final Location loc = mEntity.getLocation();
						final World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.85f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.1f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.1f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.2f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						// The aim point must be refreshed before it is read on the next line;
						// skipping this call would fire at the previous attack's point or at null.
						if (((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, damage)) {
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], -110, true);
						}
					}
				},
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity target, double damage, Color color) {
						final Location loc = mEntity.getLocation();
						final World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.95f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.4f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.3f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, damage)) {
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 65, true);
						}
					}
				},
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity target, double damage, Color color) {
						final Location loc = mEntity.getLocation();
						final World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.15f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.5f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.4f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, damage)) {
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], -70, true);
						}
					}
				},
				new BasicAttack() {
					@Override
					public void attack(Core plugin, LivingEntity target, double damage, Color color) {
						final Location loc = mEntity.getLocation();
						final World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.8f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 0.7f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, damage)) {
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 110, true);
						}
					}
				}
		));
		// Unlike the combo hits, this strike lands at the aim point after a 14-tick animation
		// rather than sending a bolt.
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity target, double damage, Color color) {
				if (((BasicAttackMechanic) mCastMechanics.get(2)).execute(0, damage)) {
					fire(mTargetLoc, damage);
				}
			}

			// loc is the Location object held in mTargetLoc at cast time. Later attacks assign a
			// new object to mTargetLoc instead of changing this one, and the runnable only moves
			// its own clones, so the impact point stays fixed.
			private void fire(Location loc, double damage) {
				final World world = loc.getWorld();

				world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.75f, 1.2f);
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.75f);
				world.playSound(loc, Sound.BLOCK_BEACON_ACTIVATE, 1.75f, 1.75f);
				// Runs every tick starting immediately. Its fields keep the animation state
				// between ticks.
				new BukkitRunnable() {
					double radius = 4.0;
					double rotation = Math.random() * 360;
					// The spiral starts 8 blocks above the target. It drops 2/3.5 ≈ 0.571 per
					// tick, so after 14 ticks it has fallen exactly 8 and is level with the impact
					// point.
					final Location l = loc.clone().add(0, 8, 0);
					// The rising ring moves its own clone so that loc itself is never changed.
					Location ringLoc = loc.clone();
					int t = 0;

					@Override
					public void run() {
						t++;
						rotation += 9;

						// Radius follows a cosine over the 14 ticks. At t=1 the angle is about
						// -49.3°, giving a radius near 1.63. The peak of 2.5 comes near t=5.6, and
						// at t=14 the angle is 90°, giving a radius of 0.
						radius = 2.5 * FastMath.cos(FastMath.toRadians((150.0 / 14) * t - 60));

						l.subtract(0, (2.0 / 3.5), 0);
						// Draws three spiral arms 120° apart. The whole set turns 9° per tick.
						for (int i = 0; i < 3; i++) {
							double radian1 = FastMath.toRadians(i * 120 + rotation);

							// Moves l out to the arm position and draws there. The matching
							// subtract below returns l to the centre line, because Location is
							// mutated in place.
							l.add(FastMath.cos(radian1) * radius, 0, FastMath.sin(radian1) * radius);

							Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, l, 3);
							Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, l, 3);

							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.8f), 0.175f, 0.175f, 0.175f, 1f, 5, l, 40.0);
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.8f), 0.175f, 0.175f, 0.175f, 1f, 5, l, 40.0);
							ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 7, l, 40.0);

							// On the first tick only, each arm gets a small flame burst, drawn
							// after the pitch is cleared to 0.
							if (t == 1) {
								l.setPitch(0);
								Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 30, 0.3f, true, ParticleEffect.SOUL_FIRE_FLAME);
							}

							l.subtract(FastMath.cos(radian1) * radius, 0, FastMath.sin(radian1) * radius);
						}

						// The ring climbs 7/13 per tick for ticks 1–13, ending 7 blocks up. The
						// step of 14° gives 26 points (0 to 350) at radius 2.75.
						if (t <= 13) {
							ringLoc.add(0, 7.0 / 13.0, 0);
							for (int j = 0; j < 360; j += 14) {
								double radian2 = Math.toRadians(j);
								ringLoc.add(FastMath.cos(radian2) * 2.75, 0, FastMath.sin(radian2) * 2.75);
								ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.0f, 1, ringLoc, 40.0);
								ringLoc.subtract(FastMath.cos(radian2) * 2.75, 0, FastMath.sin(radian2) * 2.75);
							}
						}
						// Final tick. cancel() only stops future runs, so the rest of this body
						// still plays the explosion and applies damage.
						if (t >= 14) {
							cancel();
							world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.75f, 1.45f);
							world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.75f, 0.75f);
							world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.8f);
							world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.75f, 1.5f);

							ParticleEffect.EXPLOSION_LARGE.display(mEntity, 2f, 1.5f, 2f, 0.0f, 8, loc, 40.0);
							ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.225f, 150, loc, 40.0);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.2f, 50, loc, 40.0);
							// This local l shadows the spiral field. The circle bursts are drawn
							// just above the target with pitch and yaw set to 0.
							Location l = loc.clone().add(0, 0.15, 0);
							l.setPitch(0);
							l.setYaw(0);
							Utils.drawParticleCircleExplosion(mEntity, l, 0, 2, 0, 0, 0, 0, 0, 85, 3f, true, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, l, 0, 1.25, 0, 0, 0, 0, 0, 70, 0.36f, true, ParticleEffect.SOUL_FIRE_FLAME);

							// Searches a box extending 3 blocks horizontally and 4 vertically from
							// the impact point. Each entity found goes through mechanic 0, which
							// filters out anything that is not damageable, using the damage value
							// captured when the strike was cast.
							for (Entity e : world.getNearbyEntities(loc, 3, 4, 3)) {
								executeMechanicWithTarget((BasicAttackMechanic) mCastMechanics.get(0), e, damage);
							}
						}
					}
				}.runTaskTimer(plugin, 0, 1);
			}
		};
	}

}
