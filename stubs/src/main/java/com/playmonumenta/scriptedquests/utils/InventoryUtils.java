// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.utils;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Item helpers.
 */
public final class InventoryUtils {
	private InventoryUtils() {
	}

	/**
	 * Puts the items (copies) in the player's inventory; what does not fit is dropped at the
	 * player's feet. Unless silent, the player is told when items were dropped.
	 */
	public static void giveItems(Player player, Collection<ItemStack> items, boolean silent) {
		boolean dropped = false;
		for (ItemStack item : items) {
			if (item == null || item.getAmount() <= 0) {
				continue;
			}
			for (ItemStack left : player.getInventory().addItem(item.clone()).values()) {
				player.getWorld().dropItem(player.getLocation(), left);
				dropped = true;
			}
		}
		if (dropped && !silent) {
			player.sendMessage("Your inventory is full! Some items were dropped on the ground!");
		}
	}
}
