// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** A crafting or trading recipe. */
public interface Recipe {
	ItemStack getResult();
}
