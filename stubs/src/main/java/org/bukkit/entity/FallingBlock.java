// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A falling block. */
public interface FallingBlock extends Entity {
	BlockData getBlockData();

	Material getMaterial();

	void setDropItem(boolean drop);

	void setHurtEntities(boolean hurt);
}
