// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The zone layers, and the zone each player was last seen in per layer. Checking a player fires
 * a ZoneChangeEvent for each layer whose zone changed.
 */
public class ZoneManager {
	private final List<ZoneLayer> mLayers = new ArrayList<>();
	private final Map<UUID, Map<String, Zone>> mLastZones = new HashMap<>();

	public void addLayer(ZoneLayer layer) {
		mLayers.add(layer);
	}

	public List<ZoneLayer> getLayers() {
		return mLayers;
	}

	/**
	 * The zones at the location, by layer name.
	 */
	public Map<String, Zone> getZones(Location loc) {
		Map<String, Zone> zones = new LinkedHashMap<>();
		for (ZoneLayer layer : mLayers) {
			Zone zone = layer.getZone(loc);
			if (zone != null) {
				zones.put(layer.getName(), zone);
			}
		}
		return zones;
	}

	/**
	 * Forgets where the player was, so the next check counts as entering from outside.
	 */
	public void unregisterPlayer(Player player) {
		mLastZones.remove(player.getUniqueId());
	}

	public void checkPlayer(Player player) {
		Map<String, Zone> last = mLastZones.computeIfAbsent(player.getUniqueId(), uuid -> new HashMap<>());
		Map<String, Zone> now = getZones(player.getLocation());
		for (ZoneLayer layer : mLayers) {
			Zone from = last.get(layer.getName());
			Zone to = now.get(layer.getName());
			if (!Objects.equals(from, to)) {
				if (to == null) {
					last.remove(layer.getName());
				} else {
					last.put(layer.getName(), to);
				}
				Bukkit.getPluginManager().callEvent(new ZoneChangeEvent(player, layer.getName(), from, to));
			}
		}
	}

	public void checkPlayers() {
		for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
			checkPlayer(player);
		}
	}
}
