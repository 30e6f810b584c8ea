// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** An entity that can carry others. */
public interface Vehicle extends Entity {
}
