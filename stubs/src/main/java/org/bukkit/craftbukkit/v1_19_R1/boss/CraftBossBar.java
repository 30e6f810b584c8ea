// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/** A boss bar: title, colour, style, flags, progress and the players who see it (each player keeps its bars). */
public class CraftBossBar implements BossBar {
	private String mTitle;
	private BarColor mColor;
	private BarStyle mStyle;
	private final Set<BarFlag> mFlags = EnumSet.noneOf(BarFlag.class);
	private double mProgress = 1.0;
	private boolean mVisible = true;
	private final List<Player> mPlayers = new ArrayList<>();

	public CraftBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
		mTitle = title;
		mColor = color;
		mStyle = style;
		Collections.addAll(mFlags, flags);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		// The title is only stored here; CraftBukkit also sends the new title to the bar's
		// players.
		mTitle = title;
	}

	@Override
	public BarColor getColor() {
		return mColor;
	}

	@Override
	public void setColor(BarColor color) {
		mColor = color;
	}

	public double getProgress() {
		return mProgress;
	}

	@Override
	public void setProgress(double progress) {
		if (progress < 0.0 || progress > 1.0) {
			throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
		}
		mProgress = progress;
	}

	@Override
	public void addPlayer(Player player) {
		if (!mPlayers.contains(player)) {
			mPlayers.add(player);
			((CraftPlayer) player).getBossBars().add(this);
		}
	}

	@Override
	public void removePlayer(Player player) {
		mPlayers.remove(player);
		((CraftPlayer) player).getBossBars().remove(this);
	}

	@Override
	public void removeAll() {
		for (Player player : getPlayers()) {
			removePlayer(player);
		}
	}

	@Override
	public List<Player> getPlayers() {
		// This is a mutable copy; CraftBukkit returns an immutable list.
		return new ArrayList<>(mPlayers);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(boolean visible) {
		// Visibility is only stored here; CraftBukkit also shows or hides the bar for its players.
		mVisible = visible;
	}
}
