/*
 * Gives a timed attack-speed status and five charged auto-attacks. The cast mechanic replaces any
 * running status, sets a 120-tick timer and refills mAttacks to 5. onAutoAttack spends a charge
 * for bonus damage only while the status still has time left, and it cancels the status early once
 * the charges run out.
 */
package me.Ralvimex.abilities.core.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WildAdvanceAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;

public class WildAdvance extends Skill {
	private TemporaryStatus mStatus = null;
	private int mAttacks = 0;

	public WildAdvance(Core plugin) {
		super(plugin);
		mId = "Wild Advance";
		mName = "Wild Advance";
		mShortName = "WiA";
		mCooldown = 220;
		mWeaponType = WeaponType.AXE;
		mMana = 11;
		mLevel = 5;
		mDescription = "Gain 100%% bonus attack speed on your next five normal attacks within 6 seconds, each one dealing %d%% bonus Physical Damage.";
		mSkillMultipliers.add(new SkillMultiplier("Bonus Attack Damage", 0.65, 2.0, 5));
		mCastMechanics.add((SkillMechanicCast) () -> {
			// Recasting during an active window cancels the old status first, so only one status
			// is tracked and charges reset rather than stack.
			if (mStatus != null && mStatus.mTime > 0) {
				mStatus.cancel();
				mStatus = null;
			}
			mStatus = mData.addTemporaryStatus(new WildAdvanceAttackSpeed(plugin));
			mStatus.mEntity = mEntity;
			// 120 ticks is the 6-second window from the description.
			mStatus.mTime = 120;
			mStatus.run();
			mAttacks = 5;
			return true;
		});
	}

	@Override
	public void onAutoAttack(EntityAttackStringEvent event) {
		// An expired status leaves mStatus non-null, so the time check is what stops charges after
		// the 6 seconds.
		if (mAttacks > 0 && mStatus != null && mStatus.mTime > 0) {
			event.setDamage(event.getDamage() + mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown));
			event.setColorForNextAttack(Constants.WEAPON_SKILL_COLOR);
			mAttacks--;
			// After the fifth charged hit the speed bonus ends at once instead of waiting for the
			// timer.
			if (mAttacks <= 0) {
				mStatus.cancel();
				mStatus = null;
			}
		}
	}

	@Override
	protected void onSuccessfulCast() {
		Location l = mEntity.getLocation().add(0.0, 0.15, 0.0);
		l.setPitch(0.0F);
		l.setYaw(0.0F);
		Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 65, 1.5F, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 50, 0.4F, false, ParticleEffect.SMOKE_NORMAL);
		mCastMechanics.get(0).execute();
	}
}
