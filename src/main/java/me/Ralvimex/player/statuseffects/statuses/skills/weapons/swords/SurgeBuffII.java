/*
 * Raises a player's attack speed, movement speed and physical damage by 15 each while the status
 * runs, and lowers all three by 15 when it ends. On each tick three particle types are drawn one
 * block above the entity, which for non-players is the only effect. The three stat calls in
 * onApply and onExpire form pairs; changing an amount in one without the other leaves the player
 * with a lasting gain or loss.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class SurgeBuffII extends TemporaryStatus {

    public SurgeBuffII(Core plugin) {
	super(plugin, "Surge II");
	mLinkedStatus = TemporaryStatuses.SURGE_BUFF_II;
    }

    public void onApply() {
	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

	    data.addExtraStat(Stat.ATTACK_SPEED, 15);
	    data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
	    data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15);
	}
    }

    public void onTick(int tick) {
	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
	ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	ParticleEffect.WARPED_SPORE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    public void onExpire()
    {
	if (mEntity instanceof Player)
	{
	    Player player = (Player) mEntity;
	    PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

	    data.removeExtraStat(Stat.ATTACK_SPEED, 15);
	    data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
	    data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15);
	}
    }
}
