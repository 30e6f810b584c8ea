// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

/** A snapshot of a block, with its tile data. */
public interface BlockState extends Metadatable {
	Block getBlock();

	Material getType();

	Location getLocation();

	World getWorld();

	boolean update(boolean force);
}
