/*
 * Implements a channelled spear thrust. onBeginCast clears the per-cast state and plays the
 * wind-up effects, and onTickCast grows a bonus multiplier on every channel tick.
 * onSuccessfulCast, which onRecast can trigger early, marches a thrust point forward and runs the
 * single cast mechanic at each step. The mechanic and onSuccessfulCast share mThrustPoint, mHits
 * and mBonusDamage, so the mechanic must only run after onSuccessfulCast has set the thrust point.
 * The first enemy struck takes the first-strike multiplier and each later one the pierce
 * multiplier, each raised by its share of the channel bonus.
 */
package me.Ralvimex.abilities.core.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Impale extends Skill {
	/**
	 * Extra damage multiplier built up while channelling. It is reset in onBeginCast and split
	 * 0.85 to the first strike and 0.15 to each pierce hit.
	 */
	private double mBonusDamage = 0;
	/**
	 * Current tip of the thrust. It stays null until onSuccessfulCast clones the start location
	 * into it, and the cast mechanic dereferences it.
	 */
	private Location mThrustPoint = null;
	/**
	 * Unique ids of enemies already damaged this cast, so the stepping thrust hits each one once.
	 * Its size also tells the mechanic whether the first strike has landed.
	 */
	private final List<UUID> mHits = new ArrayList<>();

	public Impale(Core plugin) {
		super(plugin);
		mId = "Impale";
		mName = "Impale";
		mShortName = "IMP";
		mCooldown = 300;
		mWeaponType = WeaponType.SPEAR;
		mMana = 15;
		mChannelTime = 40;
		mLevel = 8;
		mDescription = "Perform a powerful thrust, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line."
				+ " Deal 100%% bonus Physical Damage per second of channel time. You may recast Impale to skip the channel time.";
		// Index 0 is read for the first enemy hit and index 1 for the rest, so the order of these
		// two adds matters.
		mSkillMultipliers.add(new SkillMultiplier("First Strike Damage", 0.85, 1));
		mSkillMultipliers.add(new SkillMultiplier("Pierce Damage", 0.15, 1));
		// Damages every not-yet-hit enemy at the current thrust point; the first one takes the strike damage
		mCastMechanics.add(() -> {
			// The box with 0.5 half-size around the thrust point is the hit test for this step.
			for (Entity e : mThrustPoint.getWorld().getNearbyEntities(mThrustPoint, 0.5, 0.5, 0.5)) {
				if (!mHits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
					// This cast assumes every entity accepted by canBeDamaged is a LivingEntity;
					// any other type would throw here.
					LivingEntity entity = (LivingEntity) e;

					// An empty hit list means nobody has been struck yet this cast. Example: after
					// 40 channel ticks the bonus is 2.0, which adds 1.7 to the first-strike
					// multiplier and 0.3 to each pierce hit.
					if (mHits.size() <= 0) {
						mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown) + 0.85 * mBonusDamage));
					} else {
						mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown) + 0.15 * mBonusDamage));
					}

					mHits.add(entity.getUniqueId());
				}
			}

			// Once anything has been hit this stays true on every later step, because mHits is not
			// cleared between steps.
			return mHits.size() > 0;
		});
	}

	@Override
	public boolean onRecast() {
		// Recasting during the channel ends it at once with whatever bonus has built so far. With
		// no channel running the method returns false and does nothing.
		if (isCasting()) {
			successfulCast();
			return true;
		}

		return false;
	}
	
	@Override
	protected void onBeginCast() {
		// Clears the state left from the previous cast, so the bonus, thrust point and hit list
		// start fresh for each channel.
		mThrustPoint = null;
		mBonusDamage = 0;
		mHits.clear();
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1f, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 0.85f);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1f, 0.85f);

		Location l = mEntity.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the location given to the circle helper carries no facing
		// from the caster's view.
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0d, 0d, 0d, 0d, 0d, 60, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0d, 0d, 0d, 0d, 0d, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40d);
	}

	@Override
	protected void onTickCast(int ticks) {
		// 0.05 per tick adds up to 1.0 bonus per second of channel
		mBonusDamage += 0.05;

		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 1, mEntity.getLocation().add(0, 1, 0), 40d);
		// Every 20th tick adds a heavier smoke puff and a sound, marking each second of channel.
		if (ticks % 20 == 0) {
			World world = mEntity.getWorld();
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 5, mEntity.getLocation().add(0, 1, 0), 40d);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
		}
	}

	@Override
	protected void onSuccessfulCast() {
		World world = mEntity.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40d);
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40d);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1f, 1f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1f, 1f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.5f);

		// The thrust starts 1.1 blocks above the feet and follows the caster's look direction.
		Location loc = mEntity.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();

		double baseSize = 0.8;
		// One block past attack range; this value sets both the length of the stab visuals and the
		// number of thrust steps.
		double range = mParameters.getAttackRange() + 1;
		// The four stabs differ only in the fifth argument (45, -45, 135, -135). Particle size
		// grows by 0.05 per ring from 0.8, and rings from 1 up also emit sparks.
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120, false, 3, 0, 0d, 0.25, (l, ring) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d),
							(float) (baseSize + 0.05f * ring)), 0f, 0f, 0f, 1f, 1, l, 40d);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40d);
			}
		});
		
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120, false, 3, 0, 0d, 0.25, (l, ring) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d),
							(float) (baseSize + 0.05f * ring)), 0f, 0f, 0f, 1f, 1, l, 40d);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40d);
			}
		});
		
		Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120, false, 3, 0, 0d, 0.25, (l, ring) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d),
							(float) (baseSize + 0.05f * ring)), 0f, 0f, 0f, 1f, 1, l, 40d);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40d);
			}
		});
		
		Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120, false, 3, 0, 0d, 0.25, (l, ring) -> {
			ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
					Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d),
					(float) (baseSize + 0.05f * ring)), 0f, 0f, 0f, 1f, 1, l, 40d);
			if (ring >= 1) {
				ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40d);
			}
		});
		
		// Guards the impact burst so it plays once, at the first step that lands a hit.
		boolean hit = false;
		// Cloned so that stepping the thrust point leaves loc untouched.
		mThrustPoint = loc.clone();
		// range*3 steps of a third of a block cover about range blocks. For example, attack range
		// 3 gives range 4, which gives 12 steps, about 4 blocks.
		for (int i = 0; i < ((range * 3)); i++) {
			
			mThrustPoint.add(dir.clone().multiply(0.3333));

			ParticleEffect.CRIT.display(mEntity, 0.2f, 0.2f, 0.2f, 0.3f, 5, mThrustPoint, 40d);
			ParticleEffect.CRIT.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, mThrustPoint, 40d);
			ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.15f, 0.15f, 0.05f, 1, mThrustPoint, 40d);
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05f, 0.05f, 0.05f, 0.075f, 3, mThrustPoint, 40d);
			// The mechanic runs at every step, so enemies further along are still pierced after
			// the first hit; only the burst depends on hit.
			if (mCastMechanics.get(0).execute() && !hit) {
				ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 35, mThrustPoint, 40d);
				ParticleEffect.ITEM_CRACK.display(mEntity,
						new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, mThrustPoint, 40d);

				ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 20, mThrustPoint, 40d);
				ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 45, mThrustPoint, 40d);

				ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0f, 1, mThrustPoint, 40d);
				mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
				mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_HIT, 1f, 0.85f);
				mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_RETURN, 1f, 0.85f);
				mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_RETURN, 1f, 0.85f);
				mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1.4f);

				hit = true;
			}
		}
	}

}
