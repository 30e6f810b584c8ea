// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

/** A named score kept for each entry of a scoreboard. */
public interface Objective {
	String getName();

	String getDisplayName();

	void setDisplayName(String name);

	void setDisplaySlot(DisplaySlot slot);

	Score getScore(String entry);

	Scoreboard getScoreboard();

	void unregister();
}
