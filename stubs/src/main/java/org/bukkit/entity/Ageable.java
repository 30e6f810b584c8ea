// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** A creature that has a baby and an adult form. */
public interface Ageable extends Creature {
	void setAdult();
}
