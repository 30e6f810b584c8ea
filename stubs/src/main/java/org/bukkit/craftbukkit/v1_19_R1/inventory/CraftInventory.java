// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A plain inventory: an array of slots. Like the real server, setItem stores a copy and getItem hands out the
 * stored stack itself (so changing it changes the slot); an empty slot reads as null.
 */
public class CraftInventory implements Inventory {
	protected final ItemStack[] mSlots;
	private final InventoryHolder mHolder;
	private final String mTitle;
	private final InventoryType mType;
	private final List<HumanEntity> mViewers = new ArrayList<>();
	/**
	 * Fixed at 64 here, so addItem never lets a stack pass 64. The real inventory takes this limit
	 * from its underlying container, and setMaxStackSize can change it.
	 */
	private final int mMaxStackSize = 64;

	public CraftInventory(InventoryHolder holder, int size, String title) {
		this(holder, size, title, InventoryType.CHEST);
	}

	public CraftInventory(InventoryHolder holder, int size, String title, InventoryType type) {
		mHolder = holder;
		mSlots = new ItemStack[size];
		mTitle = title;
		mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public InventoryType getType() {
		return mType;
	}

	@Override
	public int getSize() {
		return mSlots.length;
	}

	protected static boolean isEmpty(ItemStack item) {
		return item == null || item.getType() == null || item.getType().isAir() || item.getAmount() <= 0;
	}

	@Override
	public ItemStack getItem(int index) {
		ItemStack item = mSlots[index];
		return isEmpty(item) ? null : item;
	}

	@Override
	public void setItem(int index, ItemStack item) {
		mSlots[index] = isEmpty(item) ? null : item.clone();
	}

	/** The slots addItem and the searches use (all of them here). */
	protected int storageSize() {
		return mSlots.length;
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			if (isEmpty(item)) {
				continue;
			}
			int remaining = item.getAmount();
			int max = Math.min(item.getMaxStackSize(), mMaxStackSize);
			for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
				ItemStack there = getItem(slot);
				if (there != null && there.isSimilar(item) && there.getAmount() < max) {
					int moved = Math.min(remaining, max - there.getAmount());
					there.setAmount(there.getAmount() + moved);
					remaining -= moved;
				}
			}
			for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
				if (getItem(slot) == null) {
					int moved = Math.min(remaining, max);
					ItemStack placed = item.clone();
					placed.setAmount(moved);
					mSlots[slot] = placed;
					remaining -= moved;
				}
			}
			if (remaining > 0) {
				ItemStack rest = item.clone();
				rest.setAmount(remaining);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	/** Takes each item's amount from the stacks like it; what could not be taken is handed back by index. */
	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int k = 0; k < items.length; k++) {
			int amount = items[k].getAmount();
			for (int i = 0; i < storageSize() && amount > 0; i++) {
				ItemStack there = getItem(i);
				if (there != null && there.isSimilar(items[k])) {
					int taken = Math.min(amount, there.getAmount());
					amount -= taken;
					there.setAmount(there.getAmount() - taken);
					setItem(i, there.getAmount() > 0 ? there : null);
				}
			}
			if (amount > 0) {
				ItemStack rest = items[k].clone();
				rest.setAmount(amount);
				left.put(k, rest);
			}
		}
		return left;
	}

	@Override
	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[mSlots.length];
		for (int i = 0; i < mSlots.length; i++) {
			contents[i] = getItem(i);
		}
		return contents;
	}

	@Override
	public ItemStack[] getStorageContents() {
		return Arrays.copyOf(getContents(), storageSize());
	}

	@Override
	public boolean contains(Material material) {
		return first(material) >= 0;
	}

	@Override
	public boolean containsAtLeast(ItemStack item, int amount) {
		for (int i = 0; i < storageSize() && amount > 0 && item != null; i++) {
			ItemStack there = getItem(i);
			if (there != null && there.isSimilar(item)) {
				amount -= there.getAmount();
			}
		}
		return amount <= 0;
	}

	@Override
	public int first(Material material) {
		for (int i = 0; i < mSlots.length; i++) {
			ItemStack there = getItem(i);
			if (there != null && there.getType() == material) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int first(ItemStack item) {
		if (item == null) {
			return -1;
		}
		for (int i = 0; i < mSlots.length; i++) {
			if (item.equals(getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int firstEmpty() {
		for (int i = 0; i < storageSize(); i++) {
			if (getItem(i) == null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isEmpty() {
		for (int i = 0; i < mSlots.length; i++) {
			if (getItem(i) != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void remove(ItemStack item) {
		for (int i = 0; i < mSlots.length; i++) {
			if (item != null && item.equals(getItem(i))) {
				mSlots[i] = null;
			}
		}
	}

	@Override
	public void clear() {
		Arrays.fill(mSlots, null);
	}

	/** Called when a player opens this inventory. */
	public void onOpen(HumanEntity viewer) {
		if (!mViewers.contains(viewer)) {
			mViewers.add(viewer);
		}
	}

	/** Called when a player closes this inventory. */
	public void onClose(HumanEntity viewer) {
		mViewers.remove(viewer);
	}

	@Override
	public ListIterator<ItemStack> iterator() {
		// Calling set on this iterator changes only a copied array and never reaches the slots.
		// The real inventory's iterator writes each set back through setItem.
		return Arrays.asList(getContents()).listIterator();
	}

	@Override
	public String toString() {
		return "CraftInventory{title=" + mTitle + ", size=" + mSlots.length + "}";
	}
}
