// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** Something that owns an inventory. */
public interface InventoryHolder {
	Inventory getInventory();
}
