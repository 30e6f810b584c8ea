// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

/**
 * The order handlers run in: LOWEST first, MONITOR last.
 */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
