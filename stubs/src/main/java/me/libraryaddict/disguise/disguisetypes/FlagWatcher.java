// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise.disguisetypes;

/**
 * The entity flags a disguise shows.
 */
public class FlagWatcher {
	private boolean mCustomNameVisible = false;

	public void setCustomNameVisible(boolean visible) {
		mCustomNameVisible = visible;
	}
}
