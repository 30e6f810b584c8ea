// Stand-in for CraftBukkit 1.19.2: the data a block keeps beyond its type (a chest's items, a command block's command).
package org.bukkit.craftbukkit.v1_19_R1.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootTable;

/** The tile data of one block position, kept by the world until the block's type changes. */
public class CraftTileEntity {
	Inventory mInventory;
	String mCustomName;
	LootTable mLootTable;
	long mLootSeed;
	String mCommand = "";
	String mName = "@";
}
