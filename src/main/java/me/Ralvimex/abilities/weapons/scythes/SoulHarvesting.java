/*
 * Grants a timed Soul Harvester status when a hit is about to kill its target while a scythe is
 * the main weapon. mStatus keeps the status instance between kills, so a kill while it is still
 * running only refreshes its timer instead of adding another. Higher upgrade levels lengthen the
 * duration, choose the stronger status variant and add mana.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class SoulHarvesting extends Ability {

	private TemporaryStatus mStatus = null;

	public SoulHarvesting(Core plugin, Player player) {
		super(plugin, player);
		mId = "Soul Harvesting";
		mName = "Soul Harvesting";
		mWeaponType = WeaponType.SCYTHE;
		mDescription = "Killing an enemy empowers you with Soul Harvester, granting you 15% Movement Speed and 10% more physical and magical damage for 3 seconds.";
	}

	@Override
	public boolean onDamage(EntityDamageByEntityEvent event) {
		LivingEntity damagee = (LivingEntity) event.getEntity();
		// A hit counts as a kill when the event's damage at this point meets or exceeds the
		// target's current health.
		if (damagee.getHealth() - event.getDamage() <= 0) {
			// The duration is 100 at level 3 or above, otherwise 60.
			int time = mUpgradeLevel >= 3 ? 100 : 60;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			if (weapon != null && weapon.mWeapon == WeaponType.SCYTHE) {
				// Refreshing sets the timer to the full duration rather than adding to it, so 20
				// remaining becomes 60 at lower levels. The running status keeps its variant even
				// if the upgrade level has changed since.
				if (mStatus != null && mStatus.mTime > 0)
					mStatus.mTime = time;
				else {
					// The entity and time are set before run() is called on the new status.
					mStatus = data.addTemporaryStatus(mUpgradeLevel >= 2 ? TemporaryStatuses.SOUL_HARVESTER_II : TemporaryStatuses.SOUL_HARVESTER_I);
					mStatus.mEntity = mPlayer;
					mStatus.mTime = time;
					mStatus.run();
				}
				World world = mPlayer.getWorld();
				Location loc = mPlayer.getLocation().add(0, 1, 0);
				ParticleEffect.SPELL_WITCH.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
				ParticleEffect.SMOKE_LARGE.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.065f, 10, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.25f, 40, loc, 40);
				world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 0.85f);
				world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1, 0.8f);
				// At level 1 or above, each qualifying kill also calls updateMana(2).
				if (mUpgradeLevel >= 1)
					data.updateMana(2);
			}
		}
		// Returns true whether or not a kill was detected.
		return true;
	}
}
