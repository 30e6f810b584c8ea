// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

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

	/**
	 * A layer read from JSON: {"name", "world" ("world" by default), "zones": [{"name",
	 * "pos1": [x, y, z], "pos2": [x, y, z], "info" (see ZoneInfo, optional)}, ...]}.
	 */
	public ZoneLayer(JsonObject object) throws Exception {
		this(object.get("name").getAsString(), object.has("world") ? object.get("world").getAsString() : "world");
		for (JsonElement element : object.getAsJsonArray("zones")) {
			JsonObject zone = element.getAsJsonObject();
			ZoneInfo info = zone.has("info") ? new ZoneInfo(zone.getAsJsonObject("info")) : null;
			addZone(new Zone(this, zone.get("name").getAsString(), vector(zone.getAsJsonArray("pos1")), vector(zone.getAsJsonArray("pos2")), info));
		}
	}

	private static Vector vector(JsonArray array) {
		return new Vector(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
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
