// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.scriptedtimer;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

/**
 * A place that shows a timer tag: an invisible marker stand, spawned on demand.
 */
public class TimerTreeNode extends QuadTreeValue {
	public final ScriptedTimer mTimer;
	public final String mTimerTag;
	private ArmorStand mStand = null;

	public TimerTreeNode(ScriptedTimer timer, String timerTag, Location loc) {
		super(loc);
		mTimer = timer;
		mTimerTag = timerTag;
	}

	public boolean isSpawned() {
		return mStand != null && mStand.isValid();
	}

	public void spawn() {
		if (isSpawned()) {
			return;
		}
		mStand = getLocation().getWorld().spawn(getLocation(), ArmorStand.class);
		mStand.setMarker(true);
		mStand.setVisible(false);
		mStand.setGravity(false);
		mStand.setCustomName(mTimerTag);
	}

	public ArmorStand getStand() {
		return mStand;
	}

	@Override
	public void destroy() {
		if (mStand != null) {
			mStand.remove();
			mStand = null;
		}
	}

	@Override
	public TimerTreeNode clone() {
		return new TimerTreeNode(mTimer, mTimerTag, getLocation().clone());
	}
}
