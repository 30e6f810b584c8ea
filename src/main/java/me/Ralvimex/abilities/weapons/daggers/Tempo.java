/*
 * Reacts to the owner's damage events: a melee crit with a main-hand dagger, when this ability is
 * off cooldown, grants the Tempo buff at the ability's upgrade level, plays a chime, clears both
 * weapon slot cooldowns a tick later and starts this ability's cooldown. While it is still on
 * cooldown, such crits instead take 5 off the remaining cooldown, from upgrade level 2 up.
 */
package me.Ralvimex.abilities.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Tempo extends Ability {

	public Tempo(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Tempo";
		mName = "Tempo";
		mShortName = "TMP";
		mWeaponType = WeaponType.DAGGER;
		mCooldown = 80;
		
		mDescription = "Critical hits on basic attacks with Daggers will reset your basic attack cooldowns, and causes your next basic attack with a Dagger within the next 3 seconds to deal 15% more Melee Damage.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		
		Player player = mPlayer;
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		RPGWeapon weapon = data.getMainWeapon();
		if (weapon != null) {
			if (weapon.mWeapon == WeaponType.DAGGER) {
				if (event.isCrit() && event.isMelee()) {
					
					if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId)) {
						
						TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.TEMPO_BUFF);
						// 60 matches the 3-second window in the description at 20 ticks per
						// second.
						status.mTime = 60;
						status.mLevel = this.mUpgradeLevel;
						status.mEntity = player;
						status.run();
						
						player.getWorld().playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.0f);
						
						// Reset both weapon slot cooldowns on the next tick
						new BukkitRunnable() {
							@Override
							public void run() {
								// The slots are read from data when the task runs, a tick after
								// the crit, so the reset lands after the current damage event has
								// finished.
								data.setWeaponSlotCooldown(data.mMainHand, 0);
								data.setWeaponSlotCooldown(data.mOffHand, 0);
							}
						}.runTaskLater(mPlugin, 1L);
						
						putOnCooldown();
					} else {
						if (mUpgradeLevel >= 2) {
							mPlugin.mCooldowns.updateCooldown(player, this, -5);
						}
					}
				}
			}
		}
		// Returns true for every event, whether or not anything fired.
		return true;
	}
}
