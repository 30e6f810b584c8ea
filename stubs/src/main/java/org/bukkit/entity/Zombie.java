// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** A zombie (also husks, drowned and zombie villagers). */
public interface Zombie extends Creature {
}
