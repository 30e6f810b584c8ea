// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

/** The directions from a block to its neighbours. */
public enum BlockFace {
	/**
	 * Bukkit also has the diagonal faces and getModX/Y/Z, which this stub lacks.
	 */
	NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0), SELF(0, 0, 0);

	private final int mModX;
	private final int mModY;
	private final int mModZ;

	BlockFace(int modX, int modY, int modZ) {
		mModX = modX;
		mModY = modY;
		mModZ = modZ;
	}
}
