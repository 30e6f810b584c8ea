/*
 * Defines the long-bow attack string, which has four combo shots, an enhanced shot and two cast
 * mechanics. Each shot plays layered sounds, then hands a scaled damage value to the inherited
 * fireArrow. Each cast mechanic damages whatever getMechanicTarget returns. The constructor only
 * fills inherited state, while the anonymous attacks read mEntity and mParameters through
 * BowLong.this when they run, so those fields must be set before any attack fires.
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
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BowLong extends AttackString {

	public BowLong(Core plugin) {
		super(plugin);
		
		this.mId = "bow_long";
		this.mWeaponType = WeaponType.BOW;
		
		// Full-strength hit. The target must be a LivingEntity that Utils.canBeDamaged allows for
		// mEntity, and damage becomes the multiplier directly. The result reports whether a hit
		// landed, so it is false for a null, non-living or undamageable target.
		this.mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity entity = this.getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(this.mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(this.mParameters).attackType(AttackType.MELEE);
				info.damageMultiplier(damage);
				this.mData.skillDamage(info);
				return true;
			}
			return false;
		});
		
		// Same check as the first mechanic but at a fifth of the strength; for example, damage 1.5
		// gives a multiplier of 0.3.
		this.mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
			Entity entity = this.getMechanicTarget();
			if (entity instanceof LivingEntity && Utils.canBeDamaged(this.mEntity, entity)) {
				DamageParameters info = new DamageParameters((LivingEntity) entity).attackParameters(this.mParameters).attackType(AttackType.MELEE);
				info.damageMultiplier(damage * 0.2D);
				this.mData.skillDamage(info);
				return true;
			}
			return false;
		});
		
		// List order is combo order. The step at position i scales damage by
		// FOUR_HIT_COMBO_MULTIPLIERS[i], so adding a step needs a matching entry in that constant.
		this.mAttacks = new ArrayList<>(Arrays.asList(
		new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, org.bukkit.Color color) {
				// Starts 1.5 above the entity's feet. Bukkit's getLocation returns a fresh
				// Location, so adding to it does not move the entity.
				Location loc = BowLong.this.mEntity.getLocation().add(0, 1.5, 0);
				// At 180 degrees cos is -1 and sin is about 0, so the offset before rotation is
				// (-0.2, 0, ~0). The next step uses 0 degrees for (0.2, 0, 0), so consecutive
				// shots leave from opposite sides.
				double radian = Math.toRadians(180);
				Vector vec = new Vector(FastMath.cos(radian) * 0.2D, 0D, FastMath.sin(radian) * 0.2D);
				vec = VectorUtils.rotateZAxis(vec, 0);
				// Rotating by the negated pitch and then the yaw makes the side offset follow
				// where the entity is looking. The order matters, since these rotations do not
				// commute.
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
				loc.add(vec);
				
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.25f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.75f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.4f);
				// loc already carries the side offset, so this shot leaves 0.2 blocks beside the
				// point above the feet, not from that point itself.
				BowLong.this.fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0], 2D, 5, 0.6f, color);
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, org.bukkit.Color color) {
				Location loc = BowLong.this.mEntity.getLocation().add(0, 1.5, 0);
				double radian = Math.toRadians(0);
				// Zero degrees gives (0.2, 0, 0), the mirror of the first step's offset. It goes
				// through the same pitch and yaw rotations.
				Vector vec = new Vector(FastMath.cos(radian) * 0.2D, 0D, FastMath.sin(radian) * 0.2D);
				vec = VectorUtils.rotateZAxis(vec, 0);
				vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
				vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
				loc.add(vec);

				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.15f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.3f);
				// Second combo step, scaled by the multiplier at index 1 and otherwise tuned like
				// the first.
				BowLong.this.fireArrow(loc, damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1], 2D, 5, 0.6f, color);
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, org.bukkit.Color color) {
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.15f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.4f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.2f);
				
				// Unlike the first two steps, this one fires from the unshifted point above the
				// feet and uses the longer fireArrow overload.
				BowLong.this.fireArrow(BowLong.this.mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2], 2.5D, 1.5f, 7, 1.25f, true, true, 2, false, color);
			}
		}, new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, org.bukkit.Color color) {
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.3f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.65f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);
				
				// Final combo step, scaled by index 3. Its arguments are larger than the third
				// step's, and two of its flags differ.
				BowLong.this.fireArrow(BowLong.this.mEntity.getLocation().add(0, 1.5, 0), damage * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3], 3D, 1.75f, 8, 1.65f, true, true, 4, true, color);
			}
		}));
		// A single stronger shot that replaces a combo step. Its damage gets no combo multiplier.
		this.mEnhancedAttack = new BasicAttack() {
			@Override
			public void attack(Core plugin, LivingEntity entity, double damage, org.bukkit.Color color) {
				Location loc = BowLong.this.mEntity.getLocation();
				
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.35f);
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.65f);
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.8f);
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.5f);
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.2f);
				
				BowLong.this.mEntity.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.75f);
				
				// The extra reach argument is 1.15 times the attack range; for example, range 20
				// gives 23.
				BowLong.this.fireArrow(BowLong.this.mEntity.getLocation().add(0, 1.5, 0), damage, 3.25D, 1.75f, 8, 1.65f, true, true, 8, true, 
				BowLong.this.mParameters.getAttackRange() * 1.15D, color);
				
				// Location.add changes loc in place, so both particle circles sit 0.1 above the
				// feet. The fireArrow call above used its own fresh location and is unaffected.
				Utils.drawParticleCircleExplosion(BowLong.this.mEntity, loc.add(0D, 0.1D, 0D), 0.0D, 0.5D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
				Utils.drawParticleCircleExplosion(BowLong.this.mEntity, loc, 0.0D, 0.5D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
				// Takes a fresh location, so the explosion particles sit at the feet without the
				// 0.1 raise.
				ParticleEffect.EXPLOSION_NORMAL.display(BowLong.this.mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 15, BowLong.this.mEntity.getLocation(), 40);
			}
			
			@Override
			public void weakAttack(Core plugin, LivingEntity entity, double damage) {
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.1f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.3f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.6f);
				BowLong.this.mEntity.getWorld().playSound(BowLong.this.mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_END, 1.25f, 1.2f);
				
				BowLong.this.fireArrow(BowLong.this.mEntity.getLocation().add(0, 1.5, 0), damage, 2D, 1.5f, 7, 1.25f, true, true, 3, false, BowLong.this.mParameters.getAttackRange() * damage, Constants.WEAPON_ATTACK_COLOR);
			}
		};
	}

}
