/*
 * Builds a four-hit catalyst combo and an enhanced attack for a weapon attack string. Every attack
 * first runs cast mechanic 2, which ray-traces the caster's view and stores the aim point in
 * mTargetLoc. Each combo hit then plays a layered cast sound and passes that point to
 * fireHomingBolt, along with its own combo multiplier and a fixed signed angle value. The enhanced
 * attack instead plays a 14-tick falling particle vortex at the aim point. On the last tick it
 * runs cast mechanic 0 on each entity near the point. Mechanics 0 and 1 deal magical melee damage
 * to the mechanic target, at full and one-fifth multiplier.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.weapons;

import static me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath.cos;
import static me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath.sin;
import static me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath.toRadians;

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

public class CatalystTome extends AttackString
{
	/**
	 * Aim point that mechanic 2 writes and every attack reads right after. It is null until the
	 * first attack runs, so mechanic 2 must run before anything reads it.
	 */
	private Location mTargetLoc = null;

	public CatalystTome(Core plugin)
	{
		super(plugin);

		mId = "catalyst_tome";
		mWeaponType = WeaponType.CATALYST;

		// Mechanic 0 deals magical melee damage to the mechanic target, using the given damage as
		// the multiplier. It only does so if the target is a living entity the caster may damage;
		// otherwise it returns false so callers can tell no hit landed.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) ->
		{
			Entity entity = getMechanicTarget();

			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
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

		// Mechanic 1 makes the same checks as mechanic 0 but uses a fifth of the multiplier, e.g.
		// damage 10 gives multiplier 2.0.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) ->
		{
			Entity entity = getMechanicTarget();

			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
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

		// Mechanic 2 deals no damage and only refreshes mTargetLoc.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) ->
		{
			World world = mEntity.getWorld();

			// Target the first damageable hit along the view direction, or the point at max range.
			RayTraceResult result = world.rayTrace(mEntity.getEyeLocation(),
					mEntity.getLocation().getDirection(),
					mParameters.getAttackRange(),
					FluidCollisionMode.NEVER, true, 0.5,
					entity -> Utils.canBeDamaged(mEntity, entity));

			// On a hit, the target is the exact hit position. That can be a block as well as an
			// entity, since the filter only narrows entities. Otherwise the target is the eye
			// location plus the view direction scaled to attack range, e.g. range 6 gives a point
			// 6 blocks ahead.
			if (result != null)
				mTargetLoc = result.getHitPosition().toLocation(world);
			else
				mTargetLoc = mEntity.getEyeLocation().add(mEntity.getLocation().getDirection().multiply(mParameters.getAttackRange()));

			// Returns true in both branches, so the attacks' checks on this result always pass.
			return true;
		});

		// Four combo hits, each with its own sound pitches, its own index into
		// FOUR_HIT_COMBO_MULTIPLIERS and its own signed angle argument for fireHomingBolt.
		mAttacks = new ArrayList<>(Arrays.asList(
				new BasicAttack()
				{
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
						Location loc = mEntity.getLocation();
						World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.85f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.1f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.1f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.2f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						// Refreshes mTargetLoc before the bolt reads it; every hit passes
						// attackIndex 0.
						if (mCastMechanics.get(2).execute(0, damage))
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], -110d, true);
					}
				},
				new BasicAttack()
				{
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
						Location loc = mEntity.getLocation();
						World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.95f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.2f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.4f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.3f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (mCastMechanics.get(2).execute(0, damage))
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 65d, true);
					}
				},
				new BasicAttack()
				{
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
						Location loc = mEntity.getLocation();
						World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.0f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 1.15f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.5f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.4f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (mCastMechanics.get(2).execute(0, damage))
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], -70d, true);
					}
				},
				new BasicAttack()
				{
					@Override
					public void attack(Core plugin, LivingEntity entity, double damage, Color color)
					{
						Location loc = mEntity.getLocation();
						World world = mEntity.getWorld();

						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 0.8f);
						world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.25f, 0.7f);
						world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.0f);
						world.playSound(loc, Sound.ENTITY_BAT_TAKEOFF, 1.25f, 1.0f);
						world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1.25f, 0.75f);

						if (mCastMechanics.get(2).execute(0, damage))
							fireHomingBolt(mTargetLoc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 110d, true);
					}
				}
		));

		// The enhanced attack aims with mechanic 2, then starts the delayed strike at that point;
		// damage is applied later by the timer, not here.
		mEnhancedAttack = new BasicAttack()
		{
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				if (mCastMechanics.get(2).execute(0, damage))
					fire(mTargetLoc, damage);
			}

			private void fire(Location loc, double damage)
			{
				World world = loc.getWorld();

				world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.75f, 1.2f);
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.75f);
				world.playSound(loc, Sound.BLOCK_BEACON_ACTIVATE, 1.75f, 1.75f);

				// Repeats each server tick from the start, with no delay, and cancels itself on
				// tick 14.
				new BukkitRunnable()
				{
					double radius = 4;
					double rotation = Math.random() * 360;
					// The spiral center starts 8 blocks above the target and falls 4/7 per tick,
					// so after 14 ticks it is back at target height (8 - 14 * 4/7 = 0).
					final Location l = loc.clone().add(0, 8.0, 0);
					// The rising ring starts at the target point, on its own clone so it does not
					// move the spiral or the target.
					Location ringLoc = loc.clone();

					int t = 0;

					@Override
					public void run()
					{
						t++;
						rotation += 9;
						// 10.714... is 150/14, so the angle runs from about -49 degrees at t=1 to
						// 90 at t=14. The radius starts near 1.63, peaks at 2.5 near t=5.6 and
						// shrinks to 0 as the spiral lands.
						radius = 2.5 * cos(toRadians(10.714285714285714 * t - 60));
						l.subtract(0, 4.0 / 7, 0);

						// Three arms sit 120 degrees apart, and rotation adds 9 degrees per tick,
						// so the pattern turns 126 degrees over the 14 ticks.
						for (int i = 0; i < 3; i++)
						{
							double radian = toRadians(i * 120 + rotation);
							// The offset is added to the shared center here and subtracted again
							// below, so l ends each arm where it started; without the subtraction
							// the arms would drift.
							l.add(cos(radian) * radius, 0.0, sin(radian) * radius);

							Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, l, 3);
							Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, l, 3);

							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
									new Particle.DustOptions(Color.fromRGB(173, 230, 255), 1.8f),
									0.175f, 0.175f, 0.175f, 1.0f, 5, l, 40.0);

							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
									new Particle.DustOptions(Color.fromRGB(207, 240, 255), 1.8f),
									0.175f, 0.175f, 0.175f, 1.0f, 5, l, 40.0);

							ParticleEffect.CRIT_MAGIC.display(mEntity,
									0.0f, 0.0f, 0.0f, 0.3f, 7, l, 40.0);

							// On the first tick only, a small flame burst marks each arm's start.
							if (t == 1)
							{
								l.setPitch(0);
								Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0,
										0f, 0f, 0f, 0f,
										30, 0.3f, true,
										ParticleEffect.SOUL_FIRE_FLAME);
							}

							l.subtract(cos(radian) * radius, 0.0, sin(radian) * radius);
						}

						// For ticks 1 to 13 the ring climbs 7/13 per tick, reaching 7 blocks above
						// the target on tick 13.
						if (t <= 13)
						{
							ringLoc.add(0, 7.0 / 13, 0);

							// Steps of 14 degrees give 26 points (0 to 350) on a circle of radius
							// 2.75, again offsetting ringLoc and then restoring it.
							for (int j = 0; j < 360; j += 14)
							{
								double radian = Math.toRadians(j);
								ringLoc.add(cos(radian) * 2.75, 0.0, sin(radian) * 2.75);

								ParticleEffect.CRIT_MAGIC.display(mEntity,
										0.0f, 0.0f, 0.0f, 0.0f, 1, ringLoc, 40.0);

								ringLoc.subtract(cos(radian) * 2.75, 0.0, sin(radian) * 2.75);
							}
						}

						// On the final tick the timer stops, then the impact plays at the original
						// target point.
						if (t >= 14)
						{
							cancel();

							world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.75f, 1.45f);
							world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.75f, 0.75f);
							world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.75f, 0.8f);
							world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.75f, 1.5f);

							ParticleEffect.EXPLOSION_LARGE.display(mEntity,
									2.0f, 1.5f, 2.0f, 0.0f, 8,
									loc, 40.0);

							ParticleEffect.SOUL_FIRE_FLAME.display(mEntity,
									0.0f, 0.0f, 0.0f, 0.225f, 150,
									loc, 40.0);

							ParticleEffect.EXPLOSION_NORMAL.display(mEntity,
									0.0f, 0.0f, 0.0f, 0.2f, 50,
									loc, 40.0);

							// This new local l hides the spiral field. Its pitch and yaw are
							// zeroed before it is passed to drawParticleCircleExplosion.
							Location l = loc.clone().add(0.0, 0.15, 0.0);
							l.setPitch(0);
							l.setYaw(0);
							Utils.drawParticleCircleExplosion(mEntity, l, 0, 2, 0,
									0f, 0f, 0f, 0f,
									85, 3.0f, true,
									ParticleEffect.CRIT_MAGIC);

							Utils.drawParticleCircleExplosion(mEntity, l, 0, 1.25, 0,
									0f, 0f, 0f, 0f,
									70, 0.36f, true,
									ParticleEffect.SOUL_FIRE_FLAME);

							// Box query with half-sizes 3, 4, 3 around the target. Mechanic 0 runs
							// on each entity found and itself skips anything that is not living or
							// cannot be damaged.
							for (Entity e : world.getNearbyEntities(loc, 3.0, 4.0, 3.0))
								executeMechanicWithTarget(mCastMechanics.get(0), e, damage);
						}
					}
				}.runTaskTimer(plugin, 0L, 1L);
			}
		};
	}
}
