// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** A set of item slots. */
public interface Inventory extends Iterable<ItemStack> {
	int getSize();

	InventoryType getType();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);

	ItemStack[] getContents();

	ItemStack[] getStorageContents();

	boolean contains(Material material);

	boolean containsAtLeast(ItemStack item, int amount);

	int first(Material material);

	int first(ItemStack item);

	int firstEmpty();

	boolean isEmpty();

	void remove(ItemStack item);

	void clear();

	@Override
	ListIterator<ItemStack> iterator();
}
