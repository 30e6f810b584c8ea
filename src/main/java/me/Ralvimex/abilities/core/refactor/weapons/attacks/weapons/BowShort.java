/*
 * Builds a four-hit bow combo and an enhanced attack for an attack string with the id bow_short
 * and the BOW weapon type. The constructor fills inherited fields: two cast mechanics that damage
 * the mechanic target, the ordered list of combo attacks, and the enhanced attack with its weak
 * variant. Each combo step plays sounds and calls the inherited fireArrow from a point at or
 * beside head height. Damage is scaled by the matching entry of FOUR_HIT_COMBO_MULTIPLIERS.
 * Follow-up arrows run as Bukkit tasks whose delays come from the attack speed, so they read the
 * entity's position and facing when they run, not at cast time.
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
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BowShort extends AttackString {

	public BowShort(Core plugin) {
		super(plugin);
		
		mId = "bow_short";
		
		mWeaponType = WeaponType.BOW;
		
		// Deals the given multiplier as MELEE skill damage to the mechanic target. It returns
		// false, with no damage, when the target is not a living entity or Utils.canBeDamaged
		// refuses it, so a miss can be told from a hit.
		mCastMechanics.add((BasicAttackMechanic) (idx, damage) -> {
			Entity mTarget = getMechanicTarget();
			if (mTarget instanceof LivingEntity && Utils.canBeDamaged(mEntity, mTarget)) {
				DamageParameters info = new DamageParameters((LivingEntity) mTarget).attackParameters(mParameters).attackType(AttackType.MELEE);
				info.damageMultiplier(damage);
				mData.skillDamage(info);
				return true;
			} else {
				return false;
			}
		});
		
		// Makes the same target check as the mechanic above but scales the multiplier by 0.2, so a
		// damage value of 1.5 becomes 0.3.
		mCastMechanics.add((BasicAttackMechanic) (idx, damage) -> {
			Entity mTarget = getMechanicTarget();
			if (mTarget instanceof LivingEntity && Utils.canBeDamaged(mEntity, mTarget)) {
				DamageParameters info = new DamageParameters((LivingEntity) mTarget).attackParameters(mParameters).attackType(AttackType.MELEE);
				info.damageMultiplier(damage * 0.2);
				mData.skillDamage(info);
				return true;
			} else {
				return false;
			}
		});
		
		// List order is combo order, so entry i uses FOUR_HIT_COMBO_MULTIPLIERS[i]. The third
		// entry can be a lambda only because attack is BasicAttack's single abstract method.
		mAttacks = new ArrayList<BasicAttack>(Arrays.asList(new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 2);
				// The opening shot leaves from 1.7 above the entity's location, while the later
				// steps use 1.5.
				fireArrow(mEntity.getLocation().add(0, 1.7, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2.0, 5, 0.6f, color);
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.2f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.65f);
				fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2.0, 5, 0.6f, color);
			}
		}, (attackPlugin, entity, damage, color) -> {
			// Shift the arrow origin sideways relative to where the entity is looking
			Location loc = mEntity.getLocation().add(0, 1.5, 0);
			// An angle of 0 gives the offset (0.25, 0, 0). Rotating it by the negated pitch about
			// X and then by the yaw about Y turns it toward the entity's side in its current
			// facing, so the arrow leaves from beside the head.
			double radian = Math.toRadians(0);
			Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
			vec = VectorUtils.rotateZAxis(vec, 0);
			vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
			vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
			loc.add(vec);

			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
			// Each of the two arrows carries half of the third multiplier, so both hits together
			// equal one full step.
			fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2, 2.0, 5, 0.6f, color);
			// Second arrow from the opposite side
			new BukkitRunnable() {
				@Override
				public void run() {
					Location loc = mEntity.getLocation().add(0, 1.5, 0);
					// At 180 degrees the offset flips to about (-0.25, 0, 0), the opposite side.
					// Location and facing are read again here, so turning during the delay moves
					// this arrow.
					double radian = Math.toRadians(180);
					Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
					vec = VectorUtils.rotateZAxis(vec, 0);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					loc.add(vec);
					
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
					fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2, 2.0, 5, 0.6f, color);
				}
			}.runTaskLater(attackPlugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 3);
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.25f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
				// The finisher alone adds a firework-launch sound and uses the longer fireArrow
				// overload with larger numeric arguments than the first three steps.
				fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 2.25, 7, 1.25f, true, true, 2, color);
			}
		}));
		
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
				// pitch is a one-element array so the anonymous task below can raise it between
				// shots; the arrow sound goes 1.3, 1.5, 1.7 across the three arrows.
				float[] pitch = { 1.3f };
				// Range is 10% past the normal attack range, so 20 becomes 22.
				double range = mParameters.getAttackRange() * 1.1;
				Location[] loc = { mEntity.getLocation().add(0, 1.5, 0) };
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);
				
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				// The enhanced attack fires three arrows that each deal a third of damage: this
				// one now and two more from the timer.
				fireArrow(loc[0], damage / 3, 2.5, 1.35f, 5, 1.3f, true, false, 1, false, range, color);

				// The task first runs after a quarter of the attack-speed time and repeats at that
				// same interval until it cancels itself.
				new BukkitRunnable() {
					int t = 0;
					@Override
					public void run() {
						// t counts runs from 1. Run 1 fires from the opposite side, and run 2
						// fires from the centre with no offset, passes true as the eighth
						// fireArrow argument, then stops and plays the burst.
						t++;
						pitch[0] += 0.2f;

						Location loc = mEntity.getLocation().add(0, 1.5, 0);
						
						if (t <= 1) {
							double radian = Math.toRadians(180);
							Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
							vec = VectorUtils.rotateZAxis(vec, 0);
							vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
							vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
							loc.add(vec);
						}

						// The crossbow sound rises with t, giving 1.45 on the first run and 1.7 on
						// the second.
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f + 0.25f * t);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						fireArrow(loc, damage / 3, 2.5, 1.35f, 5, 1.3f, true, t == 2, 1, false, range, color);
						if (t >= 2) {
							// The task cancels only after its second arrow has been fired, so the
							// burst closes the three-arrow volley.
							cancel();
							mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2);
							// The burst is centred on the entity's location at the last shot; the
							// magic-crit ring is raised 0.1, and the smoke ring shares that same
							// raised point.
							loc = mEntity.getLocation();
							Utils.drawParticleCircleExplosion(mEntity, loc.add(0, 0.1, 0), 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
						}
					}
				}.runTaskTimer(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4);
			}
			@Override
			public void weakAttack(Core plugin, LivingEntity entity, double damage) {
				float[] pitch = { 1.3f };
				// Range shrinks with the damage factor, capped at 0.8. A damage of 0.5 gives half
				// the attack range, and any damage of 0.8 or more gives 0.8 of it.
				double range = mParameters.getAttackRange() * Math.min(damage, 0.8);
				Location[] loc = { mEntity.getLocation().add(0, 1.5, 0) };
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);

				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				// Both weak arrows deal half of damage each and use the fixed weapon colour,
				// because weakAttack receives no colour.
				fireArrow(loc[0], damage / 2, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range, Constants.WEAPON_ATTACK_COLOR);
				
				// The second weak arrow fires once, a quarter of the attack-speed time later, from
				// the opposite side using the facing at that moment.
				new BukkitRunnable() {
					@Override
					public void run() {
						pitch[0] += 0.2f;
						
						Location loc = mEntity.getLocation().add(0, 1.5, 0);
						double radian = Math.toRadians(180);
						Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
						vec = VectorUtils.rotateZAxis(vec, 0);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						loc.add(vec);

						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.4f);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						fireArrow(loc, damage / 2, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range, Constants.WEAPON_ATTACK_COLOR);
					}
				}.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4);
			}
		};
	}
	
}
