// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

/** Hands out the server's scoreboards. */
public interface ScoreboardManager {
	Scoreboard getMainScoreboard();

	Scoreboard getNewScoreboard();
}
