// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.boss;

/** The colours of a boss bar. */
public enum BarColor {
	PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
