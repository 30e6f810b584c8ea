// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** A set of item slots. */
public interface Inventory extends Iterable<ItemStack> {
	int getSize();

	InventoryType getType();

	int getMaxStackSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);

	ItemStack[] getContents();

	ItemStack[] getStorageContents();

	boolean contains(Material material);

	boolean contains(ItemStack item);

	boolean contains(Material material, int amount);

	int first(Material material);

	int first(ItemStack item);

	int firstEmpty();

	boolean isEmpty();

	void remove(Material material);

	void remove(ItemStack item);

	void clear(int index);

	void clear();

	Location getLocation();

	@Override
	ListIterator<ItemStack> iterator();
}
