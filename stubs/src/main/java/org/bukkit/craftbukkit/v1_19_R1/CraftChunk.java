// Stand-in for CraftBukkit 1.19.2: a chunk of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** A chunk by its coordinates; whether it is loaded or force-loaded is the world's to say. */
public class CraftChunk implements Chunk {
	private final CraftWorld mWorld;
	private final int mX;
	private final int mZ;
	private net.minecraft.world.level.chunk.Chunk mHandle;

	CraftChunk(CraftWorld world, int x, int z) {
		mWorld = world;
		mX = x;
		mZ = z;
	}

	/** The Minecraft chunk behind this one, made on first use. */
	public net.minecraft.world.level.chunk.Chunk getHandle() {
		if (mHandle == null) {
			mHandle = new net.minecraft.world.level.chunk.Chunk(this);
		}
		return mHandle;
	}

	@Override
	public int getX() {
		return mX;
	}

	@Override
	public int getZ() {
		return mZ;
	}

	@Override
	public World getWorld() {
		return mWorld;
	}

	/** The entities whose position lies in this chunk. */
	@Override
	public Entity[] getEntities() {
		// Scans every entity of the world; unlike CraftBukkit, it never loads the chunk first.
		List<Entity> inside = new ArrayList<>();
		for (Entity entity : mWorld.getEntities()) {
			if (entity.getLocation().getBlockX() >> 4 == mX && entity.getLocation().getBlockZ() >> 4 == mZ) {
				inside.add(entity);
			}
		}
		return inside.toArray(new Entity[0]);
	}

	@Override
	public boolean isLoaded() {
		return mWorld.isChunkLoaded(mX, mZ);
	}

	@Override
	public boolean isForceLoaded() {
		return mWorld.isChunkForceLoaded(mX, mZ);
	}

	@Override
	public String toString() {
		return "CraftChunk{x=" + mX + "z=" + mZ + "}";
	}
}
