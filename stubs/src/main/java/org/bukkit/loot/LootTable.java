// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.loot;

import java.util.Collection;
import java.util.Random;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/** A named loot table. */
public interface LootTable {
	NamespacedKey getKey();

	Collection<ItemStack> populateLoot(Random random, LootContext context);
}
