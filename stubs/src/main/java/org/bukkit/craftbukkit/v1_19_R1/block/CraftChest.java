// Stand-in for CraftBukkit 1.19.2: a chest of a stand-in world.
package org.bukkit.craftbukkit.v1_19_R1.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_19_R1.CraftLootTable;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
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
			// A double chest gets only its own 27 slots here; CraftBukkit gives the joined 54-slot
			// inventory.
			tile.mInventory = new CraftInventory(this, 27, mCustomName == null ? "Chest" : mCustomName, InventoryType.CHEST);
		}
		return tile.mInventory;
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

	/**
	 * The loot part of a player opening the chest: a loot table still on it is cleared and rolled, the server's
	 * LootGenerateEvent may change or cancel the loot, and the items go into random empty slots.
	 */
	public void unpackLoot(Player player) {
		CraftTileEntity tile = getCraftBlock().getTileEntity();
		LootTable table = tile.mLootTable;
		if (table == null) {
			return;
		}
		mLootTable = table;
		mSeed = tile.mLootSeed;
		LootContext context = new LootContext.Builder(getLocation()).killer(player).build();
		List<ItemStack> loot = new ArrayList<>(CraftLootTable.populate(this, context));
		tile.mLootTable = null;
		mLootTable = null;
		LootGenerateEvent event = new LootGenerateEvent(getWorld(), this, table, context, loot);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		Inventory inventory = getInventory();
		List<Integer> empty = new ArrayList<>();
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			if (inventory.getItem(slot) == null) {
				empty.add(slot);
			}
		}
		Collections.shuffle(empty);
		for (int i = 0; i < event.getLoot().size() && i < empty.size(); i++) {
			inventory.setItem(empty.get(i), event.getLoot().get(i));
		}
	}

	@Override
	protected void applyTo(CraftTileEntity tile) {
		tile.mCustomName = mCustomName;
		tile.mLootTable = mLootTable;
		tile.mLootSeed = mSeed;
	}
}
