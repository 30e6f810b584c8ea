// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** What a living entity wears and holds. */
public interface EntityEquipment {
	ItemStack getItem(EquipmentSlot slot);

	void setItem(EquipmentSlot slot, ItemStack item);

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	void setItemInOffHand(ItemStack item);

	ItemStack getHelmet();

	void setHelmet(ItemStack item);

	void setHelmet(ItemStack item, boolean silent);

	ItemStack getChestplate();

	void setChestplate(ItemStack item);

	ItemStack getLeggings();

	void setLeggings(ItemStack item);

	ItemStack getBoots();

	void setBoots(ItemStack item);

	ItemStack[] getArmorContents();

	void setArmorContents(ItemStack[] items);

	void clear();

	void setHelmetDropChance(float chance);

	void setChestplateDropChance(float chance);

	void setLeggingsDropChance(float chance);

	void setBootsDropChance(float chance);

	void setItemInMainHandDropChance(float chance);

	void setItemInOffHandDropChance(float chance);
}
