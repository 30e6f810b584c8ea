// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.scriptedtimer;

/**
 * A timer players take part in; tags players collected under another reset counter stop counting.
 */
public class ScriptedTimer {
	public final String mId;
	private int mResetCounter = 0;

	public ScriptedTimer(String id) {
		mId = id;
	}

	public int getResetCounter() {
		return mResetCounter;
	}
}
