/*
 * A single-target downward dagger stab. onSuccessfulCast plays the swing effects and an arc, then
 * runs its one cast mechanic. That mechanic ray traces for the first damageable entity in front of
 * the caster, damages it with a bonus when the caster is airborne, and pushes an airborne caster
 * down. The mechanic records the hit point in mHitLocation, and onSuccessfulCast reads it for the
 * impact effects only when the mechanic reports a hit. Ranger players get Torrent instead through
 * getOverride.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Torrent;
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

public class Maul extends Skill {
	private boolean mBehind = false;
	/**
	 * Mid-height of the entity hit during the current cast. It is null when there was no hit, and
	 * the mechanic's return value depends on that.
	 */
	private Location mHitLocation = null;
	
	public Maul(Core plugin) {
		super(plugin);
		
		mId = "Maul";
		mName = "Maul";
		mShortName = "MAUL";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 9;
		mDescription = "Slashes your dagger downward, dealing %d%% Physical Damage to a single enemy. Casting this skill mid-air will deal %d%% bonus Physical Damage, and cause you to accelerate downwards.";
		// Index 0 is the base multiplier and index 1 the aerial bonus; the mechanic reads them by
		// these positions.
		mSkillMultipliers.add(new SkillMultiplier("Downward Thrust Damage", 0.9, 1));
		mSkillMultipliers.add(new SkillMultiplier("Aerial Damage Bonus", 0.15, 1));
		
		mCastMechanics.add(() -> {
			World world = mEntity.getWorld();
			// The ray starts 1.25 above the feet and follows the full look direction, including
			// pitch.
			Location loc = mEntity.getLocation().add(0, 1.25, 0);
			Vector dir = loc.getDirection();
			double range = mParameters.getAttackRange() + 0.5;
			// The trace ignores fluids and passable blocks, widens entity boxes by 0.5, and
			// accepts only entities that Utils.canBeDamaged allows. It returns the nearest block
			// or entity it hits.
			RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mEntity, e));
			
			if (result != null && result.getHitEntity() != null) {
				LivingEntity entity = (LivingEntity) result.getHitEntity();
				Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
				
				// The two multipliers are added. If getSkillMultiplier gave 0.9 and 0.15, an
				// airborne hit would use 1.05 and a grounded one 0.9.
				double damage = getSkillMultiplier(mSkillMultipliers.get(0)) + (mEntity.isOnGround() ? 0 : getSkillMultiplier(mSkillMultipliers.get(1)));
				
				mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(damage));
				mHitLocation = l;
			}
			
			// An airborne caster gets a straight-down velocity of 0.9, which also wipes out
			// horizontal momentum. This happens whether or not the stab hit.
			if (!mEntity.isOnGround()) {
				mEntity.setVelocity(new Vector(0, -0.9, 0));
			}
			
			// This is correct only because onSuccessfulCast clears mHitLocation before running the
			// mechanic.
			return mHitLocation != null;
		});
	}
	
	@Override protected void onSuccessfulCast() {
		// Reset first, so a hit from an earlier cast cannot make this one report success.
		mHitLocation = null;
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation().add(0, 1.25, 0);
		
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 12, mEntity.getLocation(), 40);
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 50, mEntity.getLocation(), 40);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15F);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.05F);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1, 1.45F);
		
		double range = mParameters.getAttackRange() + 0.5;
		// The swing arc is drawn before the hit test, so it shows even on a miss.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, 40, 15, 150, isHandMirrored(),5, 0, 0, 0.25, true, (l, rings) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5D), 0.75F + 0.1F * rings), 0, 0, 0, 1, 1, l, 40);
			
			if (rings >= 3) {
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40);
				ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035F, 1, l, 40);
				
				if (rings >= 4) {
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 3, l, 40);
					ParticleEffect.WHITE_ASH.display(mEntity, 0.15F, 0.15F, 0.15F, 0, 3, l, 40);
				}
			}
		});
		
		// mHitLocation is set exactly when this returns true, so the impact effects below have a
		// point to use.
		if (mCastMechanics.get(0).execute()) {
			ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 35, mHitLocation, 40);
			
			// Ground state is read again after the mechanic, and on an aerial hit it adds an extra
			// burst and sound.
			if (!mEntity.isOnGround()) {
				ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2F, 20, mHitLocation, 40);
				world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25F, 1.4F);
			}
			
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25F, 0.85F);
			world.playSound(mHitLocation, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
			world.playSound(mHitLocation, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25F, 1.3F);
		}
	}
	
	/**
	 * Ranger players get a new Torrent instance on each call; all others keep Maul.
	 */
	@Override public Skill getOverride(LivingEntity entity) {
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);
		
		if (data instanceof PlayerData pData) {
			if (pData.getClassType() == ClassType.RANGER) {
				return new Torrent(mPlugin);
			}
		}
		
		return this;
	}
}
