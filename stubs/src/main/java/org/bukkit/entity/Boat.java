// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.TreeSpecies;

/** A boat. */
public interface Boat extends Vehicle {
	void setWoodType(TreeSpecies species);
}
