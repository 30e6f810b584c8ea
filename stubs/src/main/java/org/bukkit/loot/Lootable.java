// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.loot;

/** Something that can hold a loot table (a chest, a mob). */
public interface Lootable {
	LootTable getLootTable();

	void setLootTable(LootTable table);

	long getSeed();
}
