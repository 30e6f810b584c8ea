// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/** An objective: a name, a display name and a score per entry. */
public class CraftObjective implements Objective {
	private final CraftScoreboard mBoard;
	private final String mName;
	private final String mCriteria;
	private String mDisplayName;
	private boolean mRegistered = true;
	final Map<String, Integer> mScores = new LinkedHashMap<>();

	CraftObjective(CraftScoreboard board, String name, String criteria, String displayName) {
		mBoard = board;
		mName = name;
		mCriteria = criteria;
		mDisplayName = displayName;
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
		// A null display name is stored here, where CraftBukkit rejects it with
		// IllegalArgumentException.
		mDisplayName = name;
	}

	@Override
	public void setDisplaySlot(DisplaySlot slot) {
		check();
		mBoard.mSlots.values().removeIf(objective -> objective == this);
		if (slot != null) {
			mBoard.mSlots.put(slot, this);
		}
	}

	@Override
	public Score getScore(String entry) {
		check();
		// A null entry is not rejected here, unlike CraftBukkit.
		return new CraftScore(this, entry);
	}

	@Override
	public Scoreboard getScoreboard() {
		return mBoard;
	}

	@Override
	public void unregister() {
		check();
		mBoard.mObjectives.remove(mName);
		mBoard.mSlots.values().removeIf(objective -> objective == this);
		mRegistered = false;
	}
}
