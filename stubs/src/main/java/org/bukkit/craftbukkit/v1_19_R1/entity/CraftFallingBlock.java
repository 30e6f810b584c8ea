// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.util.Vector;

/** A falling block: moves by its velocity under gravity (0.04) with drag (0.98); gone after 30 seconds. */
public class CraftFallingBlock extends CraftEntity implements FallingBlock {
	private static final int LIFETIME = 600;

	private BlockData mData = new CraftBlockData(Material.STONE);
	private boolean mDropItem = true;
	private boolean mHurtEntities;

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
		if (getTicksLived() > LIFETIME) {
			remove();
		}
	}

	/** Sets what block this is (done by the world when it spawns one). */
	public void setBlockData(BlockData data) {
		mData = data;
	}

	@Override
	public BlockData getBlockData() {
		return mData;
	}

	@Override
	public Material getMaterial() {
		return mData.getMaterial();
	}

	@Override
	public void setDropItem(boolean drop) {
		mDropItem = drop;
	}

	@Override
	public void setHurtEntities(boolean hurt) {
		mHurtEntities = hurt;
	}
}
