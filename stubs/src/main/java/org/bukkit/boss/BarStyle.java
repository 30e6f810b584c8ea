// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.boss;

/** How a boss bar is divided. */
public enum BarStyle {
	SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
}
