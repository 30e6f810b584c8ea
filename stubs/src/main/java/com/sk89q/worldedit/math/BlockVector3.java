// Stand-in for WorldEdit: only what the plug-in calls.
package com.sk89q.worldedit.math;

/**
 * An immutable block position.
 */
public final class BlockVector3 {
	private final int mX;
	private final int mY;
	private final int mZ;

	/**
	 * No factory here; WorldEdit offers BlockVector3.at.
	 */
	private BlockVector3(int x, int y, int z) {
		mX = x;
		mY = y;
		mZ = z;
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
