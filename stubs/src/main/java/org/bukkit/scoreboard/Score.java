// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

/** The score of one entry for one objective. */
public interface Score {
	String getEntry();

	int getScore();

	void setScore(int score);

	boolean isScoreSet();
}
