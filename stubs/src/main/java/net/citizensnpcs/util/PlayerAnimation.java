// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.util;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Animations a player NPC can show. Playing one sets the state the entity keeps (sneaking, arm
 * swing) and sends the animation to the players in the same world.
 */
public enum PlayerAnimation {
	ARM_SWING,
	SIT,
	SLEEP,
	SNEAK,
	STOP_SITTING,
	STOP_SLEEPING,
	STOP_SNEAKING;

	public void play(Player player) {
		if (player == null) {
			return;
		}
		switch (this) {
			case ARM_SWING -> player.swingMainHand();
			case SNEAK -> player.setSneaking(true);
			case STOP_SNEAKING -> player.setSneaking(false);
			// SIT and SLEEP change no state in this stub, unlike Citizens.
			default -> {
			}
		}
		for (Player viewer : Bukkit.getOnlinePlayers()) {
			if (viewer != player && viewer.getWorld().equals(player.getWorld()) && viewer instanceof CraftPlayer craftViewer) {
				craftViewer.receive("packet", "animation " + name() + " of " + player.getName());
			}
		}
	}
}
