// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** Wood types; read by name from item data, so all of them. */
public enum TreeSpecies {
	GENERIC,
	REDWOOD,
	BIRCH,
	JUNGLE,
	ACACIA,
	DARK_OAK
}
