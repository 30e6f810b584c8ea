// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

/** The meta of an item that wears down. */
public interface Damageable extends ItemMeta {
	@Override
	Damageable clone();
}
