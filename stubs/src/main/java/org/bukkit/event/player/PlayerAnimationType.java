// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING,
    OFF_ARM_SWING
}
