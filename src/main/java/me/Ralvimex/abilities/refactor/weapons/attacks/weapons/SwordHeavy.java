/*
 * Defines a four-step heavy sword combo. The constructor registers one shared hit mechanic and
 * then four attack steps. Each step plays swing sounds and draws a particle arc through
 * Utils.drawHalfArc. It then runs the mechanic with its own index from 0 to 3, and plays impact
 * sounds only when the mechanic reports a hit. That index sets both the sweep cone width and the
 * entry read from Constants.FOUR_HIT_COMBO_MULTIPLIERS.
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
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class SwordHeavy extends AttackString
{

	public SwordHeavy(Core plugin)
	{
		super(plugin);
		
		mId = "sword_heavy";
		mWeaponType = WeaponType.SWORD;

		// Every step fetches this mechanic with mCastMechanics.get(0), so it has to stay at
		// position 0 of that list. It takes the step index and the base damage, and returns
		// whether anything was damaged.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) ->
		{
			// angle is a dot-product threshold, the cosine of the cone's half-width, and 0.5
			// applies to any index not listed. A larger value means a narrower cone: 0.60 is about
			// 53 degrees, 0.30 about 72.5 degrees (the widest, step 2) and 0.75 about 41 degrees
			// (the narrowest, step 3).
			double angle = 0.5;

			switch (attackIndex)
			{
				case 0:
				case 1:
					angle = 0.60d;
					break;

				case 2:
					angle = 0.30d;
					break;

				case 3:
					angle = 0.75d;
					break;
			}

			// Actual logic
			Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
			World world = loc.getWorld();

			Vector dir = loc.getDirection().normalize();

			double range = mParameters.getAttackRange();
			boolean hit = false;
			Entity target = null;

			// Casts a ray 0.5 blocks thick from the raised origin along the facing, out to the
			// attack range. Only entities passing Utils.canBeDamaged count, and any hit it reports
			// becomes the primary target.
			RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.50d, (entity) -> Utils.canBeDamaged(mEntity, entity));

			if (result != null)
			{
				target = result.getHitEntity();

				if (target != null)
				{
					LivingEntity le = (LivingEntity) target;

					// The primary target takes the full combo damage, damage times the multiplier
					// for this step. For example, damage 10 with a multiplier m deals 10*m.
					mData.skillDamage(new DamageParameters(le)
						.attackParameters(mParameters)
						.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex])
						.attackType(AttackType.MELEE));

					Location eloc = target.getLocation().add(0.0, target.getHeight() / 2.0, 0.0);

					ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 15, eloc, 40.0d);

					hit = true;
				}
			}

			// The search box is centred on the caster's feet and reaches range blocks horizontally
			// and 5 vertically. The cone test below measures from the raised origin instead.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range))
			{
				// Matching by UUID skips the primary target, so it is not damaged a second time by
				// the sweep.
				if ((target == null || !target.getUniqueId().equals(e.getUniqueId())) && Utils.canBeDamaged(mEntity, e))
				{
					// Points from the raised origin to the entity's feet and is normalised, so its
					// dot product with dir is the cosine of the angle off the caster's facing.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

					double dot = toMobVector.dot(dir);

					// A mob straight ahead gives a dot of 1 and is always swept. A mob 60 degrees
					// off gives 0.5, which passes step 2's threshold of 0.30 but fails the 0.60
					// used by steps 0 and 1.
					if (dot > angle)
					{
						LivingEntity le = (LivingEntity) e;

						// Swept entities take a fifth of the primary damage, with knockback
						// lowered by 40. For example, damage 10 gives 2*m.
						mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.damageMultiplier(damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2d)
							.attackType(AttackType.MELEE)
							.knockbackBonus(-40.0d));

						Location eloc = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);

						ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0f, 0.0f, 0.0f, 0.2f, 15, eloc, 40.0d);

						hit = true;
					}
				}
			}

			// True if the primary target or any swept entity was damaged; each attack step uses
			// this to decide on its impact sounds.
			return hit;
		});

		// Each step passes its own position in this list to the mechanic, which ties it to a cone
		// width and a combo multiplier.
		mAttacks = new ArrayList<>(Arrays.asList(
			new BasicAttack()
			{

				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.8f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.00f);

					double range = mParameters.getAttackRange();

					// The callback gets each arc point and its ring number. The colour blends by
					// rings/6 and the dust size is 1.2 plus 0.1*rings/6, so ring 3 gives a 0.5
					// blend at size 1.25. Rings 3 and above also get sparks and crits.
					Utils.drawHalfArc(mPlugin, loc, range - 1.75, 130, 0.0, 200, isOffhand(), 7, 0, 0, 0.25, (l, rings) ->
					{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, (double) (rings) / 6), (float) (1.20000004768f + 0.1f * ((double) (rings) / 6))), 
								0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);

						if (rings >= 3)
						{
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 3, l, 40.0);
							ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0);
						}
					});

					// Impact sounds play only when the mechanic damaged at least one entity.
					if (mCastMechanics.get(0).execute(0, damage))
					{
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
					}
				}
			},
			new BasicAttack()
			{

				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
					World world = loc.getWorld();

					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.6f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.00f);

					double range = mParameters.getAttackRange();

					// Same pattern as the first step, with different arc arguments and lower swing
					// pitches, and index 1 passed to the mechanic.
					Utils.drawHalfArc(mPlugin, loc, range - 1.75, 230, 0.0, 180, isOffhand(), 7, 30, 50, 0.25, (l, rings) ->
					{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, (double) (rings) / 6), (float) (1.20000004768f + 0.1f * ((double) (rings) / 6))), 
								0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);

						if (rings >= 3)
						{
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 3, l, 40.0);
							ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0);
						}
					});

					if (mCastMechanics.get(0).execute(1, damage))
					{
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
					}
				}
			},
			new BasicAttack()
			{

				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					// Lowers the origin to 0.8 instead of 1.1, but the mechanic works out its own
					// origin at 1.1, so this only moves the sounds and visuals.
					Location loc = mEntity.getLocation().add(0.0, 0.8, 0.0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();

					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.85f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.00f);

					double range = mParameters.getAttackRange();

					Utils.drawHalfArc(mPlugin, loc, range - 1.75, 15.0, -60.0, 200, isOffhand(), 7, 0, 0, 0.25, (l, rings) ->
					{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, (double) (rings) / 6), (float) (1.20000004768f + 0.1f * ((double) (rings) / 6))), 
								0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);

						if (rings >= 3)
						{
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 3, l, 40.0);
							ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0);
						}
					});

					// Index 2 selects the widest cone, with a threshold of 0.30.
					if (mCastMechanics.get(0).execute(2, damage))
					{
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
					}
				}
			},
			new BasicAttack()
			{

				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
					World world = loc.getWorld();

					Vector dir = loc.getDirection().normalize();
					// Place CRIT particle right in front of player

					double range = mParameters.getAttackRange();

					// The slam point lies on the horizontal facing, with Y zeroed and the vector
					// renormalised, 0.75 of the range ahead of the feet and 0.15 up. With range 4
					// it sits 3 blocks ahead.
					Location slamLoc = mEntity.getLocation().add(dir.clone().setY(0).normalize().multiply(range * 0.75)).add(0.0, 0.15, 0.0);

					ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, slamLoc, 40.0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.2f, 25, slamLoc, 40.0);

					// Samples the block half a block under the slam point, and uses dirt when it
					// is air, so the item-crack particles always have a material.
					Block block = slamLoc.clone().subtract(0.0, 0.5, 0.0).getBlock();

					Material mat = block.getType().isAir() ? Material.DIRT : block.getType();

					ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(mat, (byte) 0), 0.0f, 0.0f, 0.0f, 0.2f, 50, slamLoc, 40.0);

					// Place block break stuff under slam location

					world.playSound(slamLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.00f, 0.00f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.55f);
					world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.55f);
					world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.00f);

					Utils.drawHalfArc(mPlugin, loc, range - 1.75, 290.0, 0.0, 180, isOffhand(), 7, -15, 80, 0.25, (l, rings) ->
					{
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, (double) (rings) / 6), (float) (1.20000004768f + 0.1f * ((double) (rings) / 6))), 
								0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0d);

						if (rings >= 3)
						{
							ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 3, l, 40.0);
							ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0);
						}
					});

					// Index 3 selects the narrowest cone, with a threshold of 0.75, for the
					// finishing slam.
					if (mCastMechanics.get(0).execute(3, damage))
					{
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
						world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
					}
				}
			}));
	}
}
