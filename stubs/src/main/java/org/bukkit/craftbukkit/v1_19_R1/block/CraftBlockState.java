// Stand-in for CraftBukkit 1.19.2: a snapshot of a block of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1.block;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.metadata.CraftMetadataStore;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** The block's type and data as they were when taken; update(force) writes them back. */
public class CraftBlockState implements BlockState {
	private final CraftBlock mBlock;
	/**
	 * Metadata lives in this snapshot; CraftBukkit keeps it per block in the world, shared by all
	 * its states.
	 */
	private final CraftMetadataStore mMetadata = new CraftMetadataStore();
	private BlockData mData;

	CraftBlockState(CraftBlock block) {
		mBlock = block;
		mData = block.getBlockData().clone();
	}

	@Override
	public Block getBlock() {
		return mBlock;
	}

	@Override
	public Material getType() {
		return mData.getMaterial();
	}

	@Override
	public Location getLocation() {
		return mBlock.getLocation();
	}

	@Override
	public World getWorld() {
		return mBlock.getWorld();
	}

	/** Writes the snapshot back; without force, only if the block still has the snapshot's type. */
	@Override
	public boolean update(boolean force) {
		if (!force && mBlock.getType() != getType()) {
			return false;
		}
		mBlock.setBlockData(mData);
		applyTo(mBlock.getTileEntity());
		return true;
	}

	/** Writes tile data of the snapshot back (for the states that have any). */
	protected void applyTo(CraftTileEntity tile) {
	}

	protected CraftBlock getCraftBlock() {
		return mBlock;
	}

	@Override
	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
		mMetadata.setMetadata(metadataKey, newMetadataValue);
	}

	@Override
	public List<MetadataValue> getMetadata(String metadataKey) {
		return mMetadata.getMetadata(metadataKey);
	}

	@Override
	public boolean hasMetadata(String metadataKey) {
		return mMetadata.hasMetadata(metadataKey);
	}

	@Override
	public void removeMetadata(String metadataKey, Plugin owningPlugin) {
		mMetadata.removeMetadata(metadataKey, owningPlugin);
	}
}
