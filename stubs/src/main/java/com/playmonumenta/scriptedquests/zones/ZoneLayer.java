// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * A named set of zones in one world; where zones of a layer overlap, the one added first counts.
 */
public class ZoneLayer {
	private final String mName;
	private final String mWorld;
	private final List<Zone> mZones = new ArrayList<>();

	public ZoneLayer(String name, String world) {
		mName = name;
		mWorld = world;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The name of the layer's world.
	 */
	public String getWorld() {
		return mWorld;
	}

	public void addZone(Zone zone) {
		mZones.add(zone);
	}

	public List<Zone> getZones() {
		return mZones;
	}

	/**
	 * The zone of this layer at the location, or null.
	 */
	public Zone getZone(Location loc) {
		for (Zone zone : mZones) {
			if (zone.contains(loc)) {
				return zone;
			}
		}
		return null;
	}
}
