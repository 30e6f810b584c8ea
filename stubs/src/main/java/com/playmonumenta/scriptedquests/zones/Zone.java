// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * A box of blocks (corners inclusive) in one layer, with the info it carries (or null).
 */
public class Zone {
	private final ZoneLayer mLayer;
	private final String mName;
	private final Vector mMin;
	private final Vector mMax;
	private final ZoneInfo mZoneInfo;

	public Zone(ZoneLayer layer, String name, Vector corner1, Vector corner2, ZoneInfo zoneInfo) {
		mLayer = layer;
		mName = name;
		mMin = new Vector(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()), Math.min(corner1.getZ(), corner2.getZ()));
		mMax = new Vector(Math.max(corner1.getX(), corner2.getX()), Math.max(corner1.getY(), corner2.getY()), Math.max(corner1.getZ(), corner2.getZ()));
		mZoneInfo = zoneInfo;
	}

	public ZoneLayer getLayer() {
		return mLayer;
	}

	public ZoneInfo getZoneInfo() {
		return mZoneInfo;
	}

	/**
	 * Whether the location is in the zone's world and box.
	 */
	public boolean contains(Location loc) {
		if (loc.getWorld() == null || !loc.getWorld().getName().equals(mLayer.getWorld())) {
			return false;
		}
		return loc.getX() >= mMin.getX() && loc.getX() < mMax.getX() + 1
			&& loc.getY() >= mMin.getY() && loc.getY() < mMax.getY() + 1
			&& loc.getZ() >= mMin.getZ() && loc.getZ() < mMax.getZ() + 1;
	}
}
