// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.quests.points.QuestPoint;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * The quest points.
 */
public class QuestPointManager {
	/** How far from a location points count as nearby. */
	public static final double NEARBY_DISTANCE = 48;

	private final List<QuestPoint> mPoints = new ArrayList<>();

	/**
	 * The points in the location's world within NEARBY_DISTANCE of it.
	 */
	public List<QuestPoint> getPointsNearby(Location loc) {
		List<QuestPoint> nearby = new ArrayList<>();
		for (QuestPoint point : mPoints) {
			Location pointLoc = point.getLocation();
			if (pointLoc.getWorld() != null && pointLoc.getWorld().equals(loc.getWorld()) && pointLoc.distance(loc) <= NEARBY_DISTANCE) {
				nearby.add(point);
			}
		}
		return nearby;
	}
}
