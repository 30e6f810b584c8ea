// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** Effects an entity shows to the players around it. */
public enum EntityEffect {
	HURT
}
