// Stand-in for CraftBukkit 1.19.2: a chest of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1.block;

import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootTable;

/** A chest: its 27 slots live with the block (getInventory is the live inventory); name and loot table on update. */
public class CraftChest extends CraftBlockState implements Chest {
	private String mCustomName;
	private LootTable mLootTable;
	private long mSeed;

	CraftChest(CraftBlock block) {
		super(block);
		CraftTileEntity tile = block.getTileEntity();
		mCustomName = tile.mCustomName;
		mLootTable = tile.mLootTable;
		mSeed = tile.mLootSeed;
	}

	@Override
	public Inventory getInventory() {
		CraftTileEntity tile = getCraftBlock().getTileEntity();
		if (tile.mInventory == null) {
			tile.mInventory = new CraftInventory(this, 27, mCustomName == null ? "Chest" : mCustomName, InventoryType.CHEST);
		}
		return tile.mInventory;
	}

	@Override
	public Inventory getBlockInventory() {
		return getInventory();
	}

	@Override
	public Inventory getSnapshotInventory() {
		return getInventory();
	}

	@Override
	public String getCustomName() {
		return mCustomName;
	}

	@Override
	public void setCustomName(String name) {
		mCustomName = name;
	}

	@Override
	public LootTable getLootTable() {
		return mLootTable;
	}

	@Override
	public void setLootTable(LootTable table) {
		mLootTable = table;
	}

	@Override
	public long getSeed() {
		return mSeed;
	}

	@Override
	public void setSeed(long seed) {
		mSeed = seed;
	}

	@Override
	protected void applyTo(CraftTileEntity tile) {
		tile.mCustomName = mCustomName;
		tile.mLootTable = mLootTable;
		tile.mLootSeed = mSeed;
	}
}
