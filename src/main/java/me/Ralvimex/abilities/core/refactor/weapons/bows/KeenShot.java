/*
 * Channels a charged, piercing shot. onBeginCast resets the per-cast state and plays the start
 * effects. Each onTickCast call adds to mBonusDamage and raises the loading-sound pitch every 20th
 * tick. onSuccessfulCast then fires a spectral arrow wrapped in a SpecializedProjectile, and each
 * target it reports runs the single cast mechanic. That mechanic damages the first valid target at
 * the main multiplier and every later one at the pierce multiplier. mPierce, mBonusDamage and
 * mPitch carry state between these stages and are reset only in onBeginCast.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.util.Vector;

public class KeenShot extends Skill {
	/**
	 * Pitch of the periodic loading sound. It starts each cast at 0.85 and rises by 0.15 per step,
	 * giving 0.85, 1.0, 1.15 on successive steps.
	 */
	private float mPitch = 0.85f;
	/**
	 * Charge built up while channelling and added on top of the skill multipliers: 0.9 of it goes
	 * to the first hit and 0.1 of it to each pierced target.
	 */
	private double mBonusDamage=0;
	/**
	 * Stays false until the first target in a cast is damaged. It selects which multiplier the
	 * mechanic applies and is also its return value.
	 */
	private boolean mPierce = false;
	public KeenShot(Core plugin) {
		super(plugin);
		mId = "Keen Shot";
		mName = "Keen Shot";
		mShortName = "KeSh";
		
		mCooldown = 160;
		mWeaponType = WeaponType.BOW;
		mMana = 8;
		mChannelTime = 40;
		
		mLevel = 9;
		mDescription = "Releases a powerful arrow that pierces through enemies, dealing %d%% Physical Damage to the " +
				"first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line. " +
				"Deal 100%% bonus Physical Damage per second of channel time. You may recast Keen Shot to skip " +
				"the channel time.";
		
		
		mSkillMultipliers.add(new SkillMultiplier("Keen Shot Damage", 0.9, 1));
		mSkillMultipliers.add(new SkillMultiplier("Keen Shot Pierce Damage", 0.1, 1));
		mCastMechanics.add(() -> {
			Entity entity = getMechanicTarget();
			if(entity instanceof LivingEntity le) {
				if(Utils.canBeDamaged(mEntity, le)) {
					// The first damaged target takes multiplier 0 plus 0.9 of the bonus. For
					// example, with 2.0 bonus built up it gets that multiplier's value plus 1.8.
					if(!mPierce) {
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)+mBonusDamage*0.9));
						mPierce = true;
					} else {
						mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
								.damageMultiplier(mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown)+mBonusDamage*0.1));
					}
				}
			}
			// A non-living or undamageable first target leaves mPierce false, so false is
			// returned. Once mPierce is set, true is returned for every later target, including
			// ones that were not damaged.
			return mPierce;
		});
	}

	@Override
	protected void onBeginCast() {
		// These fields live on the skill instance across casts. Clearing them here stops a
		// previous charge, pitch or pierce state from carrying into the new shot.
		mPierce = false;
		mBonusDamage = 0;
		mPitch = 0.85f;
		World world = mEntity.getWorld();
		Location loc = mEntity.getLocation();
		world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 0.85f);
		world.playSound(loc, Sound.ITEM_CROSSBOW_LOADING_START, 1, 0.85f);
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);

		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
	}


	@Override
	protected void onTickCast(int ticks) {
		// Each call adds 0.05, so 20 calls add 1.0 to the bonus.
		mBonusDamage+=0.05;
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 1, mEntity.getLocation().add(0, 1, 0), 40);
		if(ticks%20==0) {
			World world = mEntity.getWorld();
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 5, mEntity.getLocation().add(0, 1, 0), 40);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
		}
		if(ticks%20==0) {
			// Runs on the same ticks as the block above. Each step plays the loading sound at the
			// current pitch and then raises it.
			mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_MIDDLE, 1, mPitch);
			mPitch += 0.15f;
		}
	}

	@Override
	protected void onSuccessfulCast() {
		Vector dir = mEntity.getLocation().getDirection().normalize();

		// The spawn point is one block ahead of the eyes along the normalized look direction.
		Location loc = mEntity.getEyeLocation().add(dir);

		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.65f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1, 1.35f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1f, 1.5f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 1.75f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1f, 0.85f);
		mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1f, 0.85f);

		Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);

		SpectralArrow arrow = loc.getWorld().spawn(loc, SpectralArrow.class);
		arrow.setShooter(mEntity);
		// Launches at three times the unit look vector.
		arrow.setVelocity(mEntity.getLocation().getDirection().multiply(3));

		// Reach is the attack range plus 10. The trail subclass adds a small ring of electric
		// sparks on each particle update, on top of the inherited trail.
		SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange()+10, 100, new ArrowSkillTrail(mEntity) {
			@Override
			public void playParticles(Location loc, int ticks) {
				super.playParticles(loc, ticks);
				Utils.drawParticleCircleExplosion(KeenShot.this.mEntity, loc, 0, 0.25, 90, 2, 5, 1.25f, true, ParticleEffect.ELECTRIC_SPARK);
			}


		});
		sProj.setFunctions(new CodeSnip() {
			@Override
			public void runOnTarget(Entity e) {
				Location loc = arrow.getLocation();
				World world = mEntity.getWorld();

				// Hit effects play at the arrow's current position only when the mechanic call
				// reports true.
				if(executeMechanicWithTarget(mCastMechanics.get(0), e)) {
					world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
					world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 2f);
					world.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.35f);

					ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.9f, 60, loc, 40);
					ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.9f, 60, loc, 40);
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 1.35f, 50, loc, 40);
				}
			}
		});
	}
}
