// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

/** What a ray trace met: a position, and the block or entity there, and the face it entered through. */
public class RayTraceResult {
	/**
	 * This stub has no equals or hashCode, so two results are equal only if they are the same
	 * object. Bukkit's results compare by position, block, face and entity.
	 */
	private final Vector hitPosition;
	private final Block hitBlock;
	private final BlockFace hitBlockFace;
	private final Entity hitEntity;

	public RayTraceResult(Vector hitPosition, BlockFace hitBlockFace) {
		this(hitPosition, null, hitBlockFace, null);
	}

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
		this(hitPosition, hitBlock, hitBlockFace, null);
	}

	public RayTraceResult(Vector hitPosition, Entity hitEntity, BlockFace hitBlockFace) {
		this(hitPosition, null, hitBlockFace, hitEntity);
	}

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
		if (hitPosition == null) {
			throw new IllegalArgumentException("Hit position is null!");
		}
		this.hitPosition = hitPosition.clone();
		this.hitBlock = hitBlock;
		this.hitBlockFace = hitBlockFace;
		this.hitEntity = hitEntity;
	}

	public Vector getHitPosition() {
		return hitPosition.clone();
	}

	public Block getHitBlock() {
		return hitBlock;
	}

	public BlockFace getHitBlockFace() {
		return hitBlockFace;
	}

	public Entity getHitEntity() {
		return hitEntity;
	}

	@Override
	public String toString() {
		return "RayTraceResult [hitPosition=" + hitPosition + ", hitBlock=" + hitBlock + ", hitBlockFace=" + hitBlockFace
			+ ", hitEntity=" + hitEntity + "]";
	}
}
