/*
 * An axe cast ability whose empowerment lasts only while two things hold at once: mAttacks is
 * above zero and mStatus still has time left. cast draws two flat particle rings, replaces any
 * running status and refills the count to 5. onAutoAttack spends one charge per auto attack and
 * cancels the status once the charges run out, so the bonus ends either by count or by time.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A cast ability that gives attack speed for 120 ticks and adds bonus damage to the next 5 auto
 * attacks while that status runs.
 */
public class WildAdvance extends Ability {
	
	/**
	 * Attack speed status from the latest cast; it is cancelled early when the last charge is
	 * used.
	 */
	private TemporaryStatus mStatus = null;
	/**
	 * Empowered attacks left; charges are ignored once the status time runs out.
	 */
	private int mAttacks = 0;

	public WildAdvance(Core plugin, Player player) {
		super(plugin, player);
		mId = "Wild Advance";
		mName = "Wild Advance";
		mShortName = "WiA";
		mCooldown = 220;
		mWeaponType = WeaponType.AXE;
		mCastable = true;
		mManaCost = 11;
		mDescription = " Gain 100% bonus attack speed on your next 5 normal attacks within 6 seconds, each one dealing "
				+ "55% bonus Physical Damage and launching you forward.";
	}
	
	@Override
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		if(mAttacks > 0 && mStatus != null && mStatus.mTime > 0) {
			// Adds 0.55 to the event's damage value, so 1.0 becomes 1.55.
			event.setDamage(event.getDamage() + 0.55d);
			mAttacks--;
			// End the attack speed bonus once all empowered attacks are used
			if(mAttacks <= 0) {
				mStatus.cancel();
				mStatus = null;
			}
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		// Pitch and yaw are zeroed so the rings lie flat around the player.
		l.setPitch(0);
		l.setYaw(0);
		
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		

		// Recasting while active ends the old status first, so only one runs and the count starts
		// over at 5.
		if(mStatus != null && mStatus.mTime > 0) {
			mStatus.cancel();
			mStatus = null;
		}
		
		mStatus = data.addTemporaryStatus(TemporaryStatuses.WILD_ADVANCE_ATTACK_SPEED);
		mStatus.mEntity = player;
		mStatus.mTime = 120;
		mStatus.run();
		
		mAttacks = 5;
		
		putOnCooldown();
		
		return null;
	}

	
}
