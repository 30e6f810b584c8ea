// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

/** A block with an inventory. */
public interface Container extends TileState, BlockInventoryHolder {
	@Override
	Inventory getInventory();
}
