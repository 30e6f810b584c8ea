// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** A block that holds an inventory. */
public interface BlockInventoryHolder extends InventoryHolder {
}
