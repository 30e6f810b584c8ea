// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.block;

/**
 * What a player did in a PlayerInteractEvent.
 */
public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    LEFT_CLICK_AIR,
    RIGHT_CLICK_AIR,
    PHYSICAL
}
