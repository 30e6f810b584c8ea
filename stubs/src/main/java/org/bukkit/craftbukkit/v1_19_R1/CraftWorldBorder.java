// Stand-in for CraftBukkit 1.19.2: the world border of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

/** A square border around a centre, size being the side length; kept in fields. */
public class CraftWorldBorder implements WorldBorder {
	private static final double MAX_SIZE = 5.9999968E7;

	private final World mWorld;
	private double mCenterX;
	private double mCenterZ;
	private double mSize = MAX_SIZE;
	private int mWarningDistance = 5;

	CraftWorldBorder(World world) {
		mWorld = world;
	}

	@Override
	public void setCenter(Location location) {
		setCenter(location.getX(), location.getZ());
	}

	@Override
	public void setCenter(double x, double z) {
		mCenterX = Math.max(-2.9999984E7, Math.min(2.9999984E7, x));
		mCenterZ = Math.max(-2.9999984E7, Math.min(2.9999984E7, z));
	}

	@Override
	public void setSize(double newSize) {
		if (newSize < 1.0 || newSize > MAX_SIZE) {
			throw new IllegalArgumentException("newSize must be between 1.0D and " + MAX_SIZE);
		}
		mSize = newSize;
	}

	@Override
	public void setWarningDistance(int distance) {
		mWarningDistance = distance;
	}

	@Override
	public boolean isInside(Location location) {
		// A null world passes here; CraftBukkit throws.
		if (location.getWorld() != null && location.getWorld() != mWorld) {
			return false;
		}
		double half = mSize / 2;
		// CraftBukkit floors to a block first; here x = -0.5 with edge 0 counts inside, there
		// outside.
		return location.getX() + 1 > mCenterX - half && location.getX() < mCenterX + half
			&& location.getZ() + 1 > mCenterZ - half && location.getZ() < mCenterZ + half;
	}
}
