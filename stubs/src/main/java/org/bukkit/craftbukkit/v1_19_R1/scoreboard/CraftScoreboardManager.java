// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/** The server's main scoreboard and a maker of new ones. */
public class CraftScoreboardManager implements ScoreboardManager {
	private final CraftScoreboard mMain = new CraftScoreboard();

	@Override
	public Scoreboard getMainScoreboard() {
		return mMain;
	}

	@Override
	public Scoreboard getNewScoreboard() {
		return new CraftScoreboard();
	}
}
