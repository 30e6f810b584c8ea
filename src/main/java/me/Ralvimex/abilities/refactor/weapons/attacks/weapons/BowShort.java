/*
 * Defines the short-bow attack string. The constructor registers two damage mechanics, a four-step
 * combo in mAttacks, and an enhanced attack with a weak variant; all of them read the inherited
 * mEntity, mParameters and mData. Each step plays sounds and fires arrows through fireArrow from
 * just above the wielder, scaling damage by that step's slot in
 * Constants.FOUR_HIT_COMBO_MULTIPLIERS. Multi-arrow steps fire their later arrows from Bukkit
 * tasks delayed by a fraction of the weapon's attack-speed time, so those arrows start from
 * wherever the wielder stands when the task runs.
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
	public BowShort(me.Ralvimex.Core plugin) {
		super(plugin);
		mId = "bow_short";
		mWeaponType = WeaponType.BOW;
		
		// Deals full-multiplier MELEE damage to the mechanic target. It returns true only when the
		// target is a LivingEntity that Utils.canBeDamaged allows the wielder to hit; otherwise it
		// returns false and deals nothing.
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity)
						.attackParameters(mParameters).attackType(AttackType.MELEE);
				info.damageMultiplier(damage);
				mData.skillDamage(info);

				return true;
			} else {
				return false;
			}
		});
		mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity entity = getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity)
						.attackParameters(mParameters).attackType(AttackType.MELEE);
				// Same check as the first mechanic, but at a fifth of the multiplier, so a damage
				// of 1.0 is applied as 0.2.
				info.damageMultiplier(damage * 0.2);
				mData.skillDamage(info);

				return true;
			} else {
				return false;
			}
		});

		// Combo steps in list order; each step reads its own index of FOUR_HIT_COMBO_MULTIPLIERS,
		// so reordering the list changes which multiplier a step uses.
		mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack[] {
				new BasicAttack() {
				@Override
				public void attack(me.Ralvimex.Core plugin, LivingEntity entity, double damage, Color color) {
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 2.0f);
					// The opening shot starts 1.7 blocks above the feet; the later steps start at
					// 1.5.
					fireArrow(mEntity.getLocation().add(0, 1.7, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2.0,
							5, 0.6f, color);
				}
			},
			new BasicAttack() {
				@Override
				public void attack(me.Ralvimex.Core plugin, LivingEntity entity, double damage, Color color) {
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.2f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.65f);
					fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2.0,
							5, 0.6f, color);
				}
			},
			(core, entity, damage, color) -> {
				Location loc = mEntity.getLocation().add(0, 1.5, 0);
				double radian = Math.toRadians(0);
				// cos(0) = 1 and sin(0) = 0 give a sideways offset of (0.25, 0, 0). Rotating it by
				// the negated pitch and then by the yaw turns it with the wielder's facing, so the
				// arrow leaves from one side of the body.
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
				loc.add(vec);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				// Each of this step's two arrows carries half of multiplier[2], so together they
				// add up to the full share of the third hit.
				fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2.0, 2.0, 5, 0.6f, color);

				new BukkitRunnable() {
					@Override
					public void run() {
						Location loc = mEntity.getLocation().add(0, 1.5, 0);
						// At 180 degrees the offset becomes about (-0.25, 0, 0), so this second
						// arrow leaves from the opposite side to the first.
						double radian = Math.toRadians(180);
						Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
						vec = VectorUtils.rotateZAxis(vec, 0);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						loc.add(vec);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] / 2.0, 2.0, 5, 0.6f, color);
					}
				}.runTaskLater(core, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 3);
			},

			new BasicAttack() {
				@Override
				public void attack(me.Ralvimex.Core plugin, LivingEntity entity, double damage, Color color) {
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.25f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.5f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
					mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
					// The finisher is the only combo step that calls the longer fireArrow
					// overload, with larger values than the single-shot steps use.
					fireArrow(mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3],
							2.25, 7, 1.25f, true, true, 2, color);
				}
			}
		}));

		// Fires three arrows, each worth a third of the damage: one straight away, then one per
		// timer tick.
		mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(me.Ralvimex.Core plugin, LivingEntity entity, double damage, Color color) {
				// Single-element arrays let the scheduled runnable below change pitch, which a
				// captured local variable cannot be.
				float[] pitch = new float[]{1.3f};
				// Range is 10% past the weapon's attack range, e.g. a range of 20 becomes 22.
				double range = mParameters.getAttackRange() * 1.1;
				Location[] loc = new Location[] {mEntity.getLocation().add(0, 1.5, 0)};
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				fireArrow(loc[0], damage / 3.0, 2.5, 1.35f, 5, 1.3f, true, false, 1, false, range, color);
				new BukkitRunnable() {
					int t = 0;
					@Override
					public void run() {
						// t counts timer ticks. Tick 1 fires from the mirrored side offset; tick 2
						// skips the offset and fires from the centre.
						t++;
						// The arrow sound rises each shot: 1.3 on the first arrow, 1.5 on tick 1
						// and 1.7 on tick 2.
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
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f + 0.25f * t);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
						mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
						// The t == 2 flag is true only for the third and last arrow.
						fireArrow(loc, damage / 3.0, 2.5, 1.35f, 5, 1.3f, true, t == 2, 1, false, range, color);
						// Cancelling on tick 2 caps the enhanced attack at three arrows. The
						// closing sound and particles are drawn at the wielder's feet, not at the
						// arrow.
						if (t >= 2) {
							cancel();
							mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 2.0f);
							loc = mEntity.getLocation();
							// The ring is drawn 0.1 above the feet, and loc.add changes loc
							// itself, so the smoke ring on the next call uses that same raised
							// point.
							Utils.drawParticleCircleExplosion(mEntity, loc.add(0, 0.1, 0), 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false,
									ParticleEffect.CRIT_MAGIC);
							Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false,
									ParticleEffect.SMOKE_NORMAL);
							ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 15,
									mEntity.getLocation(), 40);
						}
					}
				}.runTaskTimer(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4,
						RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4);
			}

			@Override
			public void weakAttack(me.Ralvimex.Core plugin, LivingEntity entity, double damage) {
				float[] pitch = new float[]{1.3f};
				// Range is the attack range times damage, capped at a factor of 0.8. For example,
				// a damage of 0.5 gives half range, while 2.0 still gives 0.8 of it.
				double range = mParameters.getAttackRange() * Math.min(damage, 0.8);
				Location[] loc = new Location[] {mEntity.getLocation().add(0, 1.5, 0)};
				double radian = Math.toRadians(0);
				Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc[0].getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc[0].getYaw());
				loc[0].add(vec);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.2f);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, pitch[0]);
				mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.8f);
				// The weak form fires two arrows, each worth half the damage, in the default
				// weapon colour instead of the colour passed to attack.
				fireArrow(loc[0], damage / 2.0, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range, Constants.WEAPON_ATTACK_COLOR);
				// The second weak arrow fires once, after a quarter of the attack-speed time, from
				// the side opposite the first.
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
						fireArrow(loc, damage / 2.0, 1.5, 1.35f, 5, 0.8f, false, false, 1, false, range, Constants.WEAPON_ATTACK_COLOR);
					}
				}.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 4);
			}
		};
	}
}
