// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** A player's own inventory: 36 storage slots, 4 armour slots and the off hand. */
public interface PlayerInventory extends Inventory {
	ItemStack[] getArmorContents();

	ItemStack getHelmet();

	void setHelmet(ItemStack item);

	ItemStack getChestplate();

	void setChestplate(ItemStack item);

	ItemStack getLeggings();

	void setLeggings(ItemStack item);

	ItemStack getBoots();

	void setBoots(ItemStack item);

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	void setItemInOffHand(ItemStack item);

	ItemStack getItem(EquipmentSlot slot);

	void setItem(EquipmentSlot slot, ItemStack item);

	int getHeldItemSlot();

	void setHeldItemSlot(int slot);
}
