// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.loot.Lootable;

/** A chest. */
public interface Chest extends Container, Lootable {
}
