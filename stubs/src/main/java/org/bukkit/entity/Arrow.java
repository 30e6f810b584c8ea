// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** A plain arrow. */
public interface Arrow extends AbstractArrow {
}
