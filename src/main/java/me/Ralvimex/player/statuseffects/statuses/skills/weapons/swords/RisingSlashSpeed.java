/*
 * Gives a player 12 extra movement speed for the status's duration and marks its start with three
 * layered sounds and a burst of cloud and smoke at chest height. On each tick a single cloud
 * particle follows the entity, and onExpire subtracts the same 12 so the player's speed returns to
 * where it was before the status.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RisingSlashSpeed extends TemporaryStatus {

    public RisingSlashSpeed(Core plugin) {
	super(plugin, "Quick Followup");
	mLinkedStatus = TemporaryStatuses.RISING_SLASH_SPEED;
    }

    public void onApply() {

	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    // One block up places the sounds and the burst at the player's body rather than their
	    // feet.
	    Location loc = player.getLocation().add(0, 1, 0);

	    World world = player.getWorld();

	    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.4f);
	    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.1f);
	    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.25f);


	    ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.2F, 25, loc, 40);
	    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

	    data.addExtraStat(Stat.MOVEMENT_SPEED, 12);
	}
    }

    public void onTick(int tick) {
	ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }

    public void onExpire() {

	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    data.removeExtraStat(Stat.MOVEMENT_SPEED, 12);
	}
    }
}
