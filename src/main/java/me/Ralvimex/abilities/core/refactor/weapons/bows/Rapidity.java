/*
 * Grants a timed attack-speed status together with a counter of 10 empowered normal attacks. The
 * cast mechanic starts both. onAutoAttack adds bonus damage only while the counter is positive and
 * the status still has time, and it ends the status early once the counter reaches zero. mStatus
 * and mShots are the state shared between these two paths.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.HailstormAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

public class Rapidity extends Skill {
	/**
	 * The active attack-speed status, or null when none has been started or this skill has ended
	 * it.
	 */
	private TemporaryStatus mStatus = null;
	private int mShots = 0;
	public Rapidity(Core plugin) {
		super(plugin);
		mId = "Rapidity";
		mName = "Rapidity";
		mShortName = "RAP";
		
		mCooldown = 240;
		mWeaponType = WeaponType.BOW;
		mMana = 12;
		mLevel = 10;
		
		mDescription = "Gain 200%% bonus Attack Speed on your next 10 Bow Normal Attacks within 6 seconds, each one " +
				"deals %d%% bonus Physical Damage. Each arrow fired has increased range.";
		
		mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 1.1, 1, 10));
		
		mCastMechanics.add(() -> {
			// Recasting while a status is still running cancels it first, so only one is tracked.
			// The new status then starts with the full time and the count resets to 10.
			if(mStatus != null && mStatus.mTime>0) {
				mStatus.cancel();
				mStatus = null;
			}
			
			mStatus = mData.addTemporaryStatus(new HailstormAttackSpeed(plugin));
			mStatus.mEntity = mEntity;
			mStatus.mTime = 120;
			mStatus.run();
			
			mShots = 10;
			return true;
		});
		
	}
	
	@Override
	public void onAutoAttack(EntityAttackStringEvent event) {
		if(mShots>0 && mStatus!=null && mStatus.mTime>0) {
			// Adds the multiplier's value as a flat amount to the event damage. After the 10th
			// boosted attack mShots reaches 0 and the status is cancelled, even if time remains.
			event.setDamage(event.getDamage()+mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown));
			event.setColorForNextAttack(Constants.WEAPON_SKILL_COLOR);
			mShots--;
			if(mShots<=0) {
				mStatus.cancel();
				mStatus = null;
			}
		}
	}
	
	@Override
	protected void onSuccessfulCast() {
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);

		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		
		Location loc = mEntity.getLocation().add(0, 1, 0);
		World world = mEntity.getWorld();
		world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1.25f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
		
		ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

		// Effects play before the mechanic runs. Because the mechanic always returns true, every
		// successful cast applies the status.
		mCastMechanics.get(0).execute();
	}
}
