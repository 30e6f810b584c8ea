/*
 * Counts ticks toward a target length and shows the fraction done on a boss bar: each update makes
 * the bar visible, and reset hides it and zeroes the count.
 */
package me.Ralvimex.abilities.core;

import org.bukkit.boss.BossBar;

public class ChargeBar {

	private int mTime;
	private int mChargeTime;
	private BossBar mBossBar;
	
	public ChargeBar(int maxTicks, BossBar bossBar) {
		mChargeTime = maxTicks;
		mBossBar = bossBar;
		mBossBar.setProgress(0);
	}
	
	public int getTime() {
		return mTime;
	}
	
	public BossBar getBossBar() {
		return mBossBar;
	}
	
	public boolean nextTick() {
		return nextTick(1);
	}
	
	public void setMaxTime(int maxTicks) {
		mChargeTime = maxTicks;
	}
	
	/**
	 * Adds the step, redraws, then reports whether the count has reached the target; with a target
	 * of 20 and steps of 6 the fourth call (24) is the first to return true.
	 */
	public boolean nextTick(int time) {
		mTime += time;
		update();
		if (mTime >= mChargeTime) {
			return true;
		}
		return false;
	}
	
	public void reset() {
		mBossBar.setProgress(0);
		mBossBar.setVisible(false);
		mTime = 0;
	}
	
	public void update() {		
		if (!mBossBar.isVisible()) {
			mBossBar.setVisible(true);
		}
		
		// Clamps to the 0..1 range that setProgress takes, so a count of 25 against 20 shows a
		// full bar.
		double progress = mTime / (double)mChargeTime;
		if (progress > 1) {
			progress = 1;
		} else if (progress < 0) {
			progress = 0;
		}
		mBossBar.setProgress(progress);
	}
}
