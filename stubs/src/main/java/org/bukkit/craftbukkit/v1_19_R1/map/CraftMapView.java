// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.map;

import org.bukkit.World;
import org.bukkit.map.MapView;

/** A map view: id, world, centre, scale and flags. */
public class CraftMapView implements MapView {
	private final int mId;
	private Scale mScale = Scale.FAR;
	private int mCenterX;
	private int mCenterZ;
	private World mWorld;
	private boolean mTracking = true;
	private boolean mUnlimited;

	public CraftMapView(int id, World world) {
		mId = id;
		mWorld = world;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void setScale(Scale scale) {
		mScale = scale;
	}

	@Override
	public void setCenterX(int x) {
		mCenterX = x;
	}

	@Override
	public void setCenterZ(int z) {
		mCenterZ = z;
	}

	@Override
	public World getWorld() {
		return mWorld;
	}

	@Override
	public void setWorld(World world) {
		mWorld = world;
	}

	@Override
	public void setTrackingPosition(boolean tracking) {
		mTracking = tracking;
	}

	@Override
	public void setUnlimitedTracking(boolean unlimited) {
		mUnlimited = unlimited;
	}
}
