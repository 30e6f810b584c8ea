// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.scoreboard;

import java.util.Objects;
import org.bukkit.scoreboard.Score;

/** A view of one entry's score in one objective. */
public class CraftScore implements Score {
	private final CraftObjective mObjective;
	private final String mEntry;

	CraftScore(CraftObjective objective, String entry) {
		mObjective = objective;
		mEntry = entry;
	}

	@Override
	public String getEntry() {
		return mEntry;
	}

	@Override
	public int getScore() {
		// No registration check: after the objective is unregistered this still reads and writes
		// scores, where CraftBukkit throws IllegalStateException.
		Integer score = mObjective.mScores.get(mEntry);
		return score == null ? 0 : score;
	}

	@Override
	public void setScore(int score) {
		mObjective.mScores.put(mEntry, score);
	}

	@Override
	public boolean isScoreSet() {
		return mObjective.mScores.containsKey(mEntry);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CraftScore other && other.mObjective == mObjective && other.mEntry.equals(mEntry);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(mObjective), mEntry);
	}
}
