// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.scriptedtimer.TimerTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.World;

/**
 * One quadtree per world of the places that show scripted timers.
 */
public class TimerManager {
	private final Map<UUID, QuadTree<TimerTreeNode>> mQuadTrees = new HashMap<>();

	/**
	 * The world's tree, or null when the world has no timer places.
	 */
	public QuadTree<TimerTreeNode> getQuadTree(World world) {
		return mQuadTrees.get(world.getUID());
	}
}
