// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

/** Where an objective is shown. */
public enum DisplaySlot {
	BELOW_NAME, PLAYER_LIST, SIDEBAR
}
