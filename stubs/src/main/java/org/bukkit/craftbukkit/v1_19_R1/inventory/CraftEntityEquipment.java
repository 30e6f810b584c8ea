// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** What a non-player living entity wears and holds; an empty slot reads as an air stack. */
public class CraftEntityEquipment implements EntityEquipment {
	private final Entity mHolder;
	private final Map<EquipmentSlot, ItemStack> mItems = new EnumMap<>(EquipmentSlot.class);
	private final Map<EquipmentSlot, Float> mDropChances = new EnumMap<>(EquipmentSlot.class);

	public CraftEntityEquipment(Entity holder) {
		mHolder = holder;
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		ItemStack item = mItems.get(slot);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		if (item == null || item.getType() == null || item.getType().isAir()) {
			mItems.remove(slot);
		} else {
			mItems.put(slot, item.clone());
		}
	}

	@Override
	public ItemStack getItemInMainHand() {
		return getItem(EquipmentSlot.HAND);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(EquipmentSlot.HAND, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return getItem(EquipmentSlot.OFF_HAND);
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(EquipmentSlot.OFF_HAND, item);
	}

	@Override
	public ItemStack getHelmet() {
		return getItem(EquipmentSlot.HEAD);
	}

	@Override
	public void setHelmet(ItemStack item) {
		setItem(EquipmentSlot.HEAD, item);
	}

	/**
	 * The silent flag is ignored here, so this does the same as setHelmet, where CraftBukkit
	 * suppresses the equip sound.
	 */
	@Override
	public void setHelmet(ItemStack item, boolean silent) {
		setHelmet(item);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(EquipmentSlot.CHEST);
	}

	@Override
	public void setChestplate(ItemStack item) {
		setItem(EquipmentSlot.CHEST, item);
	}

	@Override
	public ItemStack getLeggings() {
		return getItem(EquipmentSlot.LEGS);
	}

	@Override
	public void setLeggings(ItemStack item) {
		setItem(EquipmentSlot.LEGS, item);
	}

	@Override
	public ItemStack getBoots() {
		return getItem(EquipmentSlot.FEET);
	}

	@Override
	public void setBoots(ItemStack item) {
		setItem(EquipmentSlot.FEET, item);
	}

	@Override
	public ItemStack[] getArmorContents() {
		return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
	}

	@Override
	public void setArmorContents(ItemStack[] items) {
		EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
		for (int i = 0; i < slots.length; i++) {
			setItem(slots[i], items != null && i < items.length ? items[i] : null);
		}
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	/**
	 * Accepts any holder; CraftBukkit rejects drop chances for a holder that is not a mob.
	 */
	public void setDropChance(EquipmentSlot slot, float chance) {
		mDropChances.put(slot, chance);
	}

	@Override
	public void setHelmetDropChance(float chance) {
		setDropChance(EquipmentSlot.HEAD, chance);
	}

	@Override
	public void setChestplateDropChance(float chance) {
		setDropChance(EquipmentSlot.CHEST, chance);
	}

	@Override
	public void setLeggingsDropChance(float chance) {
		setDropChance(EquipmentSlot.LEGS, chance);
	}

	@Override
	public void setBootsDropChance(float chance) {
		setDropChance(EquipmentSlot.FEET, chance);
	}

	@Override
	public void setItemInMainHandDropChance(float chance) {
		setDropChance(EquipmentSlot.HAND, chance);
	}

	@Override
	public void setItemInOffHandDropChance(float chance) {
		setDropChance(EquipmentSlot.OFF_HAND, chance);
	}
}
