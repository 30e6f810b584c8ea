// Stand-in for WorldEdit: only what the plug-in calls.
package com.sk89q.worldedit.math;

/**
 * An immutable block position.
 */
public final class BlockVector3 {
	public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

	private final int mX;
	private final int mY;
	private final int mZ;

	private BlockVector3(int x, int y, int z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	/**
	 * The block holding the point: each coordinate is floored.
	 */
	public static BlockVector3 at(double x, double y, double z) {
		return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getZ() {
		return mZ;
	}

	public int getBlockX() {
		return mX;
	}

	public int getBlockY() {
		return mY;
	}

	public int getBlockZ() {
		return mZ;
	}

	public BlockVector3 add(int x, int y, int z) {
		return new BlockVector3(mX + x, mY + y, mZ + z);
	}

	public BlockVector3 add(BlockVector3 other) {
		return add(other.mX, other.mY, other.mZ);
	}

	public BlockVector3 subtract(int x, int y, int z) {
		return new BlockVector3(mX - x, mY - y, mZ - z);
	}

	public BlockVector3 subtract(BlockVector3 other) {
		return subtract(other.mX, other.mY, other.mZ);
	}

	public BlockVector3 getMinimum(BlockVector3 other) {
		return new BlockVector3(Math.min(mX, other.mX), Math.min(mY, other.mY), Math.min(mZ, other.mZ));
	}

	public BlockVector3 getMaximum(BlockVector3 other) {
		return new BlockVector3(Math.max(mX, other.mX), Math.max(mY, other.mY), Math.max(mZ, other.mZ));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BlockVector3 other && other.mX == mX && other.mY == mY && other.mZ == mZ;
	}

	@Override
	public int hashCode() {
		return (mX * 31 + mY) * 31 + mZ;
	}

	@Override
	public String toString() {
		return "(" + mX + ", " + mY + ", " + mZ + ")";
	}
}
