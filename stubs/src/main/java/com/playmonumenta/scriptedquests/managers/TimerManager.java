// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.scriptedtimer.ScriptedTimer;
import com.playmonumenta.scriptedquests.scriptedtimer.TimerTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.World;

/**
 * The scripted timers by id, and one quadtree per world of the places that show them.
 */
public class TimerManager {
	private final Map<String, ScriptedTimer> mTimers = new HashMap<>();
	private final Map<UUID, QuadTree<TimerTreeNode>> mQuadTrees = new HashMap<>();

	public void addTimer(ScriptedTimer timer) {
		mTimers.put(timer.mId, timer);
	}

	public ScriptedTimer getTimer(String id) {
		return mTimers.get(id);
	}

	/**
	 * Adds the place to its world's tree, making the tree on first use.
	 */
	public void addNode(TimerTreeNode node) {
		QuadTree<TimerTreeNode> tree = mQuadTrees.computeIfAbsent(node.getLocation().getWorld().getUID(), uuid -> new QuadTree<>());
		tree.add(node);
		tree.getValues().add(node);
	}

	/**
	 * The world's tree, or null when the world has no timer places.
	 */
	public QuadTree<TimerTreeNode> getQuadTree(World world) {
		return mQuadTrees.get(world.getUID());
	}
}
