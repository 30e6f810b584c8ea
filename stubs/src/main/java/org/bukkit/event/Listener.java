// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods are registered with the PluginManager.
 */
public interface Listener {
}
