// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.points;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A spot that does its actions when a player who may see it steps within its radius; it does
 * them again only after the player has left.
 */
public class QuestPoint {
	private final String mId;
	private final Location mLoc;
	private final double mRadius;
	private final QuestPrerequisites mPrerequisites;
	private final QuestActions mActions;
	private final Set<UUID> mInside = new HashSet<>();

	public QuestPoint(String id, Location loc, double radius, QuestPrerequisites prerequisites, QuestActions actions) {
		mId = id;
		mLoc = loc;
		mRadius = radius;
		mPrerequisites = prerequisites;
		mActions = actions;
	}

	/**
	 * A copy of the point's location.
	 */
	public Location getLocation() {
		return mLoc.clone();
	}

	public double getRadius() {
		return mRadius;
	}

	public boolean canSee(Player player) {
		return mPrerequisites == null || mPrerequisites.prerequisiteMet(player, null);
	}

	/**
	 * Does the actions if the player just came within the radius and may see the point.
	 */
	public void checkAndActivate(Player player) {
		Location loc = player.getLocation();
		boolean inside = loc.getWorld() != null && loc.getWorld().equals(mLoc.getWorld()) && loc.distance(mLoc) <= mRadius;
		if (!inside) {
			mInside.remove(player.getUniqueId());
			return;
		}
		if (mInside.add(player.getUniqueId()) && canSee(player) && mActions != null) {
			mActions.doActions(Plugin.getInstance(), player, null, mPrerequisites);
		}
	}
}
