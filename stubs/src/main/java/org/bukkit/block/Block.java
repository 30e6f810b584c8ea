// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** One block of a world. */
public interface Block {
	Material getType();

	void setType(Material type);

	BlockData getBlockData();

	void setBlockData(BlockData data);

	BlockState getState();

	World getWorld();

	Chunk getChunk();

	Location getLocation();

	int getX();

	int getY();

	int getZ();

	BoundingBox getBoundingBox();

	boolean isLiquid();

	VoxelShape getCollisionShape();
}
