// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api.trait.trait;

import java.util.EnumMap;
import java.util.Map;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/**
 * The items an NPC wears and holds; they are put on its entity when it spawns, and at once while
 * it is spawned.
 */
public class Equipment extends Trait {
	private final Map<EquipmentSlot, ItemStack> mItems = new EnumMap<>(EquipmentSlot.class);

	public Equipment() {
		super("equipment");
	}

	public void set(EquipmentSlot slot, ItemStack item) {
		if (item == null) {
			mItems.remove(slot);
		} else {
			mItems.put(slot, item.clone());
		}
		if (npc != null && npc.isSpawned()) {
			apply(slot);
		}
	}

	@Override
	public void onSpawn() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			apply(slot);
		}
	}

	private void apply(EquipmentSlot slot) {
		Entity entity = npc.getEntity();
		if (!(entity instanceof LivingEntity living) || living.getEquipment() == null) {
			return;
		}
		EntityEquipment equipment = living.getEquipment();
		ItemStack item = mItems.get(slot);
		switch (slot) {
			case HAND -> equipment.setItemInMainHand(item);
			case HELMET -> equipment.setHelmet(item);
			case CHESTPLATE -> equipment.setChestplate(item);
			case LEGGINGS -> equipment.setLeggings(item);
			case BOOTS -> equipment.setBoots(item);
			case OFF_HAND -> equipment.setItemInOffHand(item);
			default -> {
			}
		}
	}

	public enum EquipmentSlot {
		HAND,
		HELMET,
		CHESTPLATE,
		LEGGINGS,
		BOOTS,
		OFF_HAND
	}
}
