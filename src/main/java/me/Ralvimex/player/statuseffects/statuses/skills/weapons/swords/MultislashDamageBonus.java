/*
 * Adds 15 attack damage to a player while the status is active and removes the same 15 when it
 * expires, with smoke drawn one block above the entity on each tick. onApply and onExpire must use
 * equal amounts, because the bonus is added onto the player's extra stats rather than set to a
 * fixed value.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class MultislashDamageBonus extends TemporaryStatus {

    public MultislashDamageBonus(Core plugin) {
	super(plugin, "Multislash Combo");
	mLinkedStatus = TemporaryStatuses.MULTISLASH_DAMAGE_BONUS;
    }

    /**
     * Returns true for every event; only melee events also start the short-lived task below.
     */
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent e) {
	if (e.isMelee()) {
	    // Stops itself on its first run
	    new BukkitRunnable() {
		@Override
		public void run() {
		    cancel();
		}
	    }.runTaskTimer(mPlugin, 0, 1);
	}

	return true;
    }

    public void onApply() {
	if (mEntity instanceof Player) {

	    Player player = (Player) mEntity;
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    data.addExtraStat(Stat.ATTACK_DAMAGE, 15);
	}
    }

    public void onTick(int tick) {
	ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    /**
     * Only players received the bonus, so only players have it taken back.
     */
    public void onExpire() {
	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    data.removeExtraStat(Stat.ATTACK_DAMAGE, 15);
	}
    }
}
