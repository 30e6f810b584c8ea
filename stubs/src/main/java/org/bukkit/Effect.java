// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** World effects played at a location. */
public enum Effect {
	STEP_SOUND
}
