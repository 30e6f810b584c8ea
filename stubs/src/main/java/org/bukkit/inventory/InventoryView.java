// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open inventory window: the top inventory and the player's own below it. */
public abstract class InventoryView {
	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public abstract String getTitle();

	public ItemStack getCursor() {
		return getPlayer().getItemOnCursor();
	}

	public void setCursor(ItemStack item) {
		getPlayer().setItemOnCursor(item);
	}

	public ItemStack getItem(int slot) {
		int top = getTopInventory().getSize();
		return slot < top ? getTopInventory().getItem(slot) : getBottomInventory().getItem(slot - top);
	}
}
