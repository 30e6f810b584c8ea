// Stand-in for CraftBukkit 1.19.2: a block of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1.block;

import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** A position in a world; its type and data live in the world. Every block that is not air is a full cube. */
public class CraftBlock implements Block {
	private final CraftWorld mWorld;
	private final int mX;
	private final int mY;
	private final int mZ;

	public CraftBlock(CraftWorld world, int x, int y, int z) {
		mWorld = world;
		mX = x;
		mY = y;
		mZ = z;
	}

	@Override
	public Material getType() {
		return getBlockData().getMaterial();
	}

	@Override
	public void setType(Material type) {
		setBlockData(new CraftBlockData(type));
	}

	@Override
	public BlockData getBlockData() {
		return mWorld.getBlockDataAt(mX, mY, mZ);
	}

	@Override
	public void setBlockData(BlockData data) {
		mWorld.setBlockDataAt(mX, mY, mZ, data);
	}

	/** A snapshot of the block: a Chest for chests, a CommandBlock for command blocks, a plain state otherwise. */
	@Override
	public BlockState getState() {
		// Signs, furnaces and other tile blocks get a plain state here, unlike CraftBukkit.
		switch (getType()) {
			case CHEST:
			case TRAPPED_CHEST:
				return new CraftChest(this);
			case COMMAND_BLOCK:
				return new CraftCommandBlock(this);
			default:
				return new CraftBlockState(this);
		}
	}

	@Override
	public World getWorld() {
		return mWorld;
	}

	@Override
	public Chunk getChunk() {
		return mWorld.getChunkAt(mX >> 4, mZ >> 4);
	}

	@Override
	public Location getLocation() {
		return new Location(mWorld, mX, mY, mZ);
	}

	@Override
	public int getX() {
		return mX;
	}

	@Override
	public int getY() {
		return mY;
	}

	@Override
	public int getZ() {
		return mZ;
	}

	/** The unit cube of the block, or an empty box at its corner for air. */
	@Override
	public BoundingBox getBoundingBox() {
		if (getType().isAir()) {
			return new BoundingBox(mX, mY, mZ, mX, mY, mZ);
		}
		return new BoundingBox(mX, mY, mZ, mX + 1, mY + 1, mZ + 1);
	}

	/** A full cube for solid blocks, nothing for the rest (relative to the block's corner). */
	@Override
	public VoxelShape getCollisionShape() {
		return new CraftVoxelShape(getType().isSolid() ? List.of(new BoundingBox(0, 0, 0, 1, 1, 1)) : List.of());
	}

	/** The stand-in world has no water or lava. */
	@Override
	public boolean isLiquid() {
		// WATER or LAVA gives false too, unlike CraftBukkit.
		return false;
	}

	CraftTileEntity getTileEntity() {
		return mWorld.getTileEntity(mX, mY, mZ);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CraftBlock)) {
			return false;
		}
		CraftBlock o = (CraftBlock) obj;
		return o.mWorld.equals(mWorld) && o.mX == mX && o.mY == mY && o.mZ == mZ;
	}

	@Override
	public int hashCode() {
		return ((mY << 24 ^ mX) << 8 ^ mZ) ^ mWorld.hashCode();
	}

	@Override
	public String toString() {
		return "CraftBlock{world=" + mWorld.getName() + ",x=" + mX + ",y=" + mY + ",z=" + mZ + ",type=" + getType() + "}";
	}
}
