/*
 * Gives the player a short movement-speed status when they fire a fully charged bow shot, then
 * puts itself on cooldown. Upgrade levels change the cooldown, the strength of the status and its
 * duration.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;

public class Strafe extends Ability {

	public Strafe(Core plugin, Player player) {
		super(plugin, player);
		mId = "Strafe";
		mName = "Strafe";
		mShortName = "STFE";
		mWeaponType = WeaponType.BOW;
		mCooldown = 80;
		mDescription = "Firing a fully charged shot will apply Strafe to you, granting 15% Movement Speed for 1 second.";
	}
	
	@Override
	public void refreshAbilityProperties() {
		// Upgrade level 1 or higher halves the cooldown from 80 to 40.
		if (mUpgradeLevel >= 1) {
			mCooldown = 40;
		}
		else mCooldown = 80;
	}
	
	/**
	 * Holds the most recently applied Strafe status.
	 */
	private TemporaryStatus mStatus;
	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		Player player = mPlayer;
		// Does nothing while on cooldown or when the arrow is not critical. It returns true in
		// every case.
		if (mPlugin.mCooldowns.isOnCooldown(player, mId) || event.getArrow().isCritical() == false) {
			return true;
		}
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// Level 3 or higher applies the stronger STRAFE_II status.
		if (mUpgradeLevel >= 3) {
			mStatus = data.addTemporaryStatus(TemporaryStatuses.STRAFE_II);
		}
		else mStatus = data.addTemporaryStatus(TemporaryStatuses.STRAFE_I);
		mStatus.mEntity = player;
		// The entity and time are set before run(). The status lasts 40 ticks at level 2 or
		// higher, otherwise 20.
		mStatus.mTime = mUpgradeLevel >= 2 ? 40 : 20;
		mStatus.run();
		
		putOnCooldown();
		
		return true;
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		return true;
	}
	
}
