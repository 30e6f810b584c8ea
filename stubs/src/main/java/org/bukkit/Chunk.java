// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Entity;

/** A 16 by 16 column of a world. */
public interface Chunk {
	int getX();

	int getZ();

	World getWorld();

	Entity[] getEntities();

	boolean isLoaded();

	boolean isForceLoaded();
}
