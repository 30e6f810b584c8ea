// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

import java.util.Set;

/** A set of objectives and teams. */
public interface Scoreboard {
	Objective registerNewObjective(String name, String criteria);

	Objective registerNewObjective(String name, String criteria, String displayName);

	Objective getObjective(String name);

	Objective getObjective(DisplaySlot slot);

	void clearSlot(DisplaySlot slot);

	Set<String> getEntries();

	void resetScores(String entry);

	Team registerNewTeam(String name);

	Team getTeam(String name);

	Set<Team> getTeams();
}
