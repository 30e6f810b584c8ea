/*
 * Configures a four-step bow combo plus an enhanced shot, all on AttackString state filled in by
 * the constructor. Two cast mechanics deal skill damage to the current mechanic target, four
 * BasicAttack steps form the ordered combo, and mEnhancedAttack adds a full and a weak variant.
 * Each combo step plays sounds at the caster and calls fireArrow with the incoming damage scaled
 * by that step's entry in FOUR_HIT_COMBO_MULTIPLIERS, so list position and multiplier index must
 * stay matched.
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
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BowLong extends AttackString
{
	public BowLong(Core plugin)
	{
		super(plugin);

		mId = "bow_long";
		mWeaponType = WeaponType.BOW;
		// Full-strength mechanic: it hits only a living target that Utils.canBeDamaged allows for
		// the caster, and returns true only when damage was applied, false for a missing,
		// non-living or protected target.
		mCastMechanics.add((BasicAttackMechanic) (int attackIndex, double damage) ->
		{
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
				DamageParameters info = new DamageParameters((LivingEntity)entity).attackParameters(mParameters).attackType(AttackType.MELEE);

				info.damageMultiplier(damage);

				mData.skillDamage(info);
				return true;
			}
			else
			{
				return false;
			}
		});

		// Same checks and true/false result as the first mechanic, but the hit is scaled down to a
		// fifth.
		mCastMechanics.add((BasicAttackMechanic) (int attackIndex, double damage) ->
		{
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity))
			{
				DamageParameters info = new DamageParameters((LivingEntity)entity).attackParameters(mParameters).attackType(AttackType.MELEE);

				// For example, a damage value of 10 becomes a multiplier of 2.0.
				info.damageMultiplier(damage * 0.2);

				mData.skillDamage(info);
				return true;
			}
			else
			{
				return false;
			}
		});

		// Combo steps in order; step i uses FOUR_HIT_COMBO_MULTIPLIERS[i], so adding, removing or
		// reordering steps must keep the two in line.
		mAttacks = new ArrayList<>(Arrays.asList(
			new BasicAttack()
			{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					Location loc = mEntity.getLocation().add(0, 1.5, 0);

					// At 180 degrees cos is -1 and sin is about 0, so the offset starts near
					// (-0.2, 0, 0), a fifth of a block to one side of the eye-height point.
					double radian = Math.toRadians(180);
					Vector vec = new Vector(FastMath.cos(radian) * 0.2, 0, FastMath.sin(radian) * 0.2);

					vec = VectorUtils.rotateZAxis(vec, 0);
					// Rotating by the caster's pitch and then yaw turns the side offset with the
					// view, so the arrow leaves beside the caster wherever they look.
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

					loc.add(vec);

					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.25);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.75);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.4);

					fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2.0, 5, 0.6f, color);
				}
			},
			new BasicAttack()
			{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					Location loc = mEntity.getLocation().add(0, 1.5, 0);

					// At 0 degrees the offset is (0.2, 0, 0), the mirror of the first step, so the
					// first two shots come from opposite sides.
					double radian = Math.toRadians(0);
					Vector vec = new Vector(FastMath.cos(radian) * 0.2, 0, FastMath.sin(radian) * 0.2);

					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

					loc.add(vec);

					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.15);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.5);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.3);

					fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2.0, 5, 0.6f, color);
				}
			},
			new BasicAttack()
			{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.15);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.4);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, (float)1.25, (float)1.6);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.2);

					// The third and fourth steps fire straight from eye height with no side offset
					// and pass more arguments to fireArrow than the first two steps do.
					fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], 2.5, 1.5f, 7, 1.25f, true, true, 2, false, color);
				}
			},
			new BasicAttack()
			{
				@Override
				public void attack(Core plugin, LivingEntity entity, double damage, Color color)
				{
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.3);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.65);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, (float)1.25, (float)1.8);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.5);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_SHULKER_SHOOT, (float)1.25, (float)1.5);

					fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 3.0, 1.75f, 8, 1.65f, true, true, 4, true, color);
				}
			}
		));

		// Damage here is passed to fireArrow unscaled, unlike the combo steps, which all apply a
		// combo multiplier.
		mEnhancedAttack = new BasicAttack()
		{
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color)
			{
				Location loc = mEntity.getLocation();

				// getLocation gives a fresh Location, so zeroing its pitch only flattens the point
				// used for sounds and particles. The arrow still starts from a new location that
				// keeps the caster's real view.
				loc.setPitch(0);

				mEntity.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.35);
				mEntity.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.65);
				mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, (float)1.25, (float)1.8);
				mEntity.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.5);
				mEntity.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.2);
				mEntity.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, (float)1.25, (float)1.75);

				// The range argument is the configured attack range raised by 15 percent, e.g. a
				// range of 20 becomes 23.
				fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage, 3.25, 1.75f, 8, 1.65f, true, true, 8, true, mParameters.getAttackRange() * 1.15, color);

				// loc.add changes loc itself, so the smoke circle on the next line also uses the
				// point raised by 0.1.
				Utils.drawParticleCircleExplosion(mEntity, loc.add(0, 0.1, 0), 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
				Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
			}

			// The weak variant ignores any caller colour and always uses
			// Constants.WEAPON_ATTACK_COLOR.
			@Override
			public void weakAttack(Core plugin, LivingEntity entity, double damage)
			{
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, (float)1.25, (float)1.1);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, (float)1.25, (float)1.3);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, (float)1.25, (float)1.6);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, (float)1.25, (float)1.2);

				// The range argument is the attack range multiplied by damage, so a damage of 0.5
				// with range 20 passes 10.
				fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage, 2.0, 1.5f, 7, 1.25f, true, true, 3, false, mParameters.getAttackRange() * damage, Constants.WEAPON_ATTACK_COLOR);
			}
		};
	}
}
