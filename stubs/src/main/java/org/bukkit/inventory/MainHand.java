// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** The hand a player chose as the main one. */
public enum MainHand {
	LEFT, RIGHT
}
