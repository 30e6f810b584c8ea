// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
	SURVIVAL,
	CREATIVE,
	ADVENTURE,
	SPECTATOR
}
