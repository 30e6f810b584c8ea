// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The volume slider a sound plays under. */
public enum SoundCategory {
	RECORDS
}
