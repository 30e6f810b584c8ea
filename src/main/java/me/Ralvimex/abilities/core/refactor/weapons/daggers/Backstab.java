/*
 * Runs a single-target dagger stab that adds bonus damage when the caster strikes from behind the
 * target. The cast mechanic ray-traces for the first damageable entity and deals the damage. It
 * records whether the hit came from behind and where it landed, in two fields that
 * onSuccessfulCast reads afterwards to place impact effects. Ranger players get a FlashShiv
 * instead.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.FlashShiv;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Backstab extends Skill {

	/**
	 * This is meaningful only after a hit. onSuccessfulCast reads it only when the mechanic
	 * returns true, which happens only after a hit has just set it.
	 */
	private boolean mBehind = false;
	/**
	 * This holds the mid-height point of the struck target.
	 */
	private Location mHitLocation = null;

	public Backstab(Core plugin) {
		super(plugin);
		mId = "Backstab";
		mName = "Backstab";
		mShortName = "BACK";
		mCooldown = 140;
		mWeaponType = WeaponType.DAGGER;
		mMana = 7;
		mLevel = 8;
		mDescription = "Plunge your dagger downward, dealing %d%% Physical Damage to a single enemy. Hitting an enemy from behind deals %d%% bonus Physical Damage.";

		mSkillMultipliers.add(new SkillMultiplier("Stab Damage", 0.9, 1.0));
		// Index 1 is added on top of index 0's value only when the stab lands from behind.
		mSkillMultipliers.add(new SkillMultiplier("Backstab Damage Bonus", 0.2, 1.0));

		mCastMechanics.add(() -> {
			World world = mEntity.getWorld();
			Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
			Vector dir = loc.getDirection();
			double range = mParameters.getAttackRange() + 0.5;

			// The ray starts 1.25 blocks above the feet, ignores fluids and passable blocks, uses
			// a 0.5 ray size, and stops at the first block or damageable entity.
			RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> {
				return (Utils.canBeDamaged(mEntity, e));
			});

			if (result != null && result.getHitEntity() != null) {
				LivingEntity entity = (LivingEntity) result.getHitEntity();

				// Both the target's facing and the caster's look are flattened to the horizontal
				// plane, so pitch does not affect the behind test.
				double dot = entity.getLocation().getDirection().setY(0).normalize().dot(dir.clone().normalize().setY(0).normalize());
				Location l = entity.getLocation().add(0.0, entity.getHeight() / 2.0, 0.0);

				// The 0.6 threshold is about 53 degrees. For example, with the target facing east
				// and the caster looking east, dot = 1 and the stab counts as behind. If the
				// caster looks west into the target's face, dot = -1 and no bonus applies.
				boolean behind = dot >= 0.6;
				double damage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + (behind ? mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) : 0.0);

				mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
						.damageMultiplier(damage));

				mBehind = behind;
				mHitLocation = l;
			}
			// The result reflects only this trace, because onSuccessfulCast clears mHitLocation
			// before running the mechanic.
			return (mHitLocation != null);
		});
	}

	@Override
	protected void onSuccessfulCast() {
		// This reset must come before the mechanic runs. Otherwise a location left from an earlier
		// cast would make a miss report a hit and play effects at an old spot.
		mHitLocation = null;
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);

		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 12, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 50, mEntity.getLocation(), 40);

		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.15f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.05f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1f, 1.45f);

		loc.getDirection().normalize();
		double range = mParameters.getAttackRange() + 0.5;
		// The arc is drawn before the hit is resolved, so it also shows on a miss.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.0, -120.0, 0.0, 110.0, isHandMirrored(), 5, 0.0, 0.0, 0.25, true, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings / 5.0)), 0.85f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40);
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.03f, 1, l, 40);

				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
					ParticleEffect.WHITE_ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0f, 3, l, 40);
				}
			}
		});

		// The redstone burst and the trident sound play only when mBehind is true for this hit.
		if (mCastMechanics.get(0).execute()) {
			ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 35, mHitLocation, 40);
			if (mBehind) {
				ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.2f, 20, mHitLocation, 40);
				world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.4f);
			}
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(mHitLocation, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
		}
	}

	@Override
	public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);

		if (data instanceof PlayerData) {
			PlayerData pData = (PlayerData) data;
			if (pData.getClassType() == ClassType.RANGER) {
				return new FlashShiv(mPlugin);
			}
		}

		return this;
	}

}
