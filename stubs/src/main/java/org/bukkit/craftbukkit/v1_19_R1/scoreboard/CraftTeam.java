// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;
import org.bukkit.scoreboard.Team;

/** A team: entries and prefix. An entry is in at most one team of a board. */
public class CraftTeam implements Team {
	private final CraftScoreboard mBoard;
	private final String mName;
	private String mPrefix = "";
	private final Set<String> mEntries = new LinkedHashSet<>();
	private boolean mRegistered = true;

	CraftTeam(CraftScoreboard board, String name) {
		mBoard = board;
		mName = name;
	}

	private void check() {
		if (!mRegistered) {
			throw new IllegalStateException("Unregistered scoreboard component");
		}
	}

	@Override
	public String getPrefix() {
		check();
		return mPrefix;
	}

	@Override
	public void setPrefix(String prefix) {
		check();
		// Null becomes empty here; CraftBukkit rejects null with IllegalArgumentException.
		mPrefix = prefix == null ? "" : prefix;
	}

	@Override
	public void addEntry(String entry) {
		check();
		for (CraftTeam team : mBoard.mTeams.values()) {
			team.mEntries.remove(entry);
		}
		mEntries.add(entry);
	}

	@Override
	public boolean hasEntry(String entry) {
		check();
		return mEntries.contains(entry);
	}

	@Override
	public void unregister() {
		check();
		mBoard.mTeams.remove(mName);
		mRegistered = false;
	}
}
