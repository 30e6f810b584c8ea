// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** A team: entries, prefix, suffix and options. An entry is in at most one team of a board. */
public class CraftTeam implements Team {
	private final CraftScoreboard mBoard;
	private final String mName;
	private String mDisplayName;
	private String mPrefix = "";
	private final Set<String> mEntries = new LinkedHashSet<>();
	private final Map<Option, OptionStatus> mOptions = new EnumMap<>(Option.class);
	private boolean mRegistered = true;

	CraftTeam(CraftScoreboard board, String name) {
		mBoard = board;
		mName = name;
		mDisplayName = name;
	}

	private void check() {
		if (!mRegistered) {
			throw new IllegalStateException("Unregistered scoreboard component");
		}
	}

	@Override
	public String getName() {
		check();
		return mName;
	}

	@Override
	public String getDisplayName() {
		check();
		return mDisplayName;
	}

	@Override
	public void setDisplayName(String name) {
		check();
		mDisplayName = name;
	}

	@Override
	public String getPrefix() {
		check();
		return mPrefix;
	}

	@Override
	public void setPrefix(String prefix) {
		check();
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
	public Set<String> getEntries() {
		check();
		return new LinkedHashSet<>(mEntries);
	}

	@Override
	public int getSize() {
		check();
		return mEntries.size();
	}

	@Override
	public OptionStatus getOption(Option option) {
		check();
		OptionStatus status = mOptions.get(option);
		return status == null ? OptionStatus.ALWAYS : status;
	}

	@Override
	public Scoreboard getScoreboard() {
		return mBoard;
	}

	@Override
	public void unregister() {
		check();
		mBoard.mTeams.remove(mName);
		mRegistered = false;
	}
}
