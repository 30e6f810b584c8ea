// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.util.Vector;

/**
 * A falling block: moves by its velocity under gravity (0.04) with drag (0.98). Falling into a solid
 * block it lands on top of it, on the ground: its block is placed there unless EntityChangeBlockEvent
 * is cancelled, and it is gone. Gone after 30 seconds too.
 */
public class CraftFallingBlock extends CraftEntity implements FallingBlock {
	private static final int LIFETIME = 600;

	private BlockData mData = new CraftBlockData(Material.STONE);
	private boolean mDropItem = true;
	private boolean mHurtEntities;
	private boolean mOnGround;

	public CraftFallingBlock(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void tick() {
		super.tick();
		if (isRemoved()) {
			return;
		}
		Vector velocity = getVelocity();
		if (hasGravity()) {
			velocity.setY(velocity.getY() - 0.04);
		}
		mLocation.add(velocity);
		setVelocity(velocity.multiply(0.98));
		if (velocity.getY() < 0 && mLocation.getBlock().getType().isSolid()) {
			mLocation.setY(mLocation.getBlockY() + 1);
			mOnGround = true;
			Block block = mLocation.getBlock();
			EntityChangeBlockEvent event = new EntityChangeBlockEvent(this, block, getMaterial());
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				block.setBlockData(mData);
			}
			remove();
		} else if (getTicksLived() > LIFETIME) {
			remove();
		}
	}

	@Override
	public boolean isOnGround() {
		return mOnGround;
	}

	/** Sets what block this is (done by the world when it spawns one). */
	public void setBlockData(BlockData data) {
		mData = data;
	}

	@Override
	public Material getMaterial() {
		return mData.getMaterial();
	}

	/**
	 * Only stored: this stub never drops the block as an item, unlike the server, which does so
	 * when it cannot place it.
	 */
	@Override
	public void setDropItem(boolean drop) {
		mDropItem = drop;
	}

	@Override
	public void setHurtEntities(boolean hurt) {
		mHurtEntities = hurt;
	}
}
