// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** Objectives, the slots they are shown in, and teams. */
public class CraftScoreboard implements Scoreboard {
	final Map<String, CraftObjective> mObjectives = new LinkedHashMap<>();
	final Map<DisplaySlot, CraftObjective> mSlots = new EnumMap<>(DisplaySlot.class);
	final Map<String, CraftTeam> mTeams = new LinkedHashMap<>();

	@Override
	public Objective registerNewObjective(String name, String criteria) {
		return registerNewObjective(name, criteria, name);
	}

	@Override
	public Objective registerNewObjective(String name, String criteria, String displayName) {
		// A null name, criteria or display name is accepted here; CraftBukkit rejects each with
		// IllegalArgumentException.
		if (mObjectives.containsKey(name)) {
			throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
		}
		CraftObjective objective = new CraftObjective(this, name, criteria, displayName);
		mObjectives.put(name, objective);
		return objective;
	}

	@Override
	public Objective getObjective(String name) {
		return mObjectives.get(name);
	}

	@Override
	public Objective getObjective(DisplaySlot slot) {
		return mSlots.get(slot);
	}

	@Override
	public void clearSlot(DisplaySlot slot) {
		mSlots.remove(slot);
	}

	@Override
	public Set<String> getEntries() {
		Set<String> entries = new HashSet<>();
		for (CraftObjective objective : mObjectives.values()) {
			entries.addAll(objective.mScores.keySet());
		}
		return entries;
	}

	@Override
	public void resetScores(String entry) {
		for (CraftObjective objective : mObjectives.values()) {
			objective.mScores.remove(entry);
		}
	}

	@Override
	public Team registerNewTeam(String name) {
		// A null team name is accepted here, unlike CraftBukkit.
		if (mTeams.containsKey(name)) {
			throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		}
		CraftTeam team = new CraftTeam(this, name);
		mTeams.put(name, team);
		return team;
	}

	@Override
	public Team getTeam(String name) {
		return mTeams.get(name);
	}

	@Override
	public Set<Team> getTeams() {
		// A mutable copy, where CraftBukkit returns an immutable set.
		return new HashSet<>(mTeams.values());
	}
}
