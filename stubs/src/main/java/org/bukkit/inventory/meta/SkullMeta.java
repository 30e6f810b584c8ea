// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head. */
public interface SkullMeta extends ItemMeta {
	boolean setOwningPlayer(OfflinePlayer owner);

	@Override
	SkullMeta clone();
}
