// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player's inventory: slots 0-8 the hotbar, 9-35 the rest, 36-39 boots, leggings, chestplate, helmet, 40 the
 * off hand. It is also the player's equipment.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory, EntityEquipment {
	private static final int BOOTS = 36;
	private static final int LEGGINGS = 37;
	private static final int CHESTPLATE = 38;
	private static final int HELMET = 39;
	private static final int OFF_HAND = 40;

	private final HumanEntity mOwner;
	private int mHeldSlot;
	private int mHeldSlotSends;

	public CraftInventoryPlayer(HumanEntity owner) {
		super(null, 41, "Crafting", InventoryType.PLAYER);
		mOwner = owner;
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	@Override
	public ItemStack[] getArmorContents() {
		return new ItemStack[] {getItem(BOOTS), getItem(LEGGINGS), getItem(CHESTPLATE), getItem(HELMET)};
	}

	@Override
	public void setArmorContents(ItemStack[] items) {
		// Entries past the fourth are silently ignored here. The real player inventory rejects an
		// array longer than four with an IllegalArgumentException.
		for (int i = 0; i < 4; i++) {
			setItem(BOOTS + i, items != null && i < items.length ? items[i] : null);
		}
	}

	@Override
	public ItemStack getHelmet() {
		return getItem(HELMET);
	}

	@Override
	public void setHelmet(ItemStack item) {
		setItem(HELMET, item);
	}

	@Override
	public void setHelmet(ItemStack item, boolean silent) {
		setHelmet(item);
	}

	@Override
	public ItemStack getChestplate() {
		return getItem(CHESTPLATE);
	}

	@Override
	public void setChestplate(ItemStack item) {
		setItem(CHESTPLATE, item);
	}

	@Override
	public ItemStack getLeggings() {
		return getItem(LEGGINGS);
	}

	@Override
	public void setLeggings(ItemStack item) {
		setItem(LEGGINGS, item);
	}

	@Override
	public ItemStack getBoots() {
		return getItem(BOOTS);
	}

	@Override
	public void setBoots(ItemStack item) {
		setItem(BOOTS, item);
	}

	private ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return orAir(getItem(mHeldSlot));
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(mHeldSlot, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return orAir(getItem(OFF_HAND));
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		setItem(OFF_HAND, item);
	}

	private int slotOf(EquipmentSlot slot) {
		switch (slot) {
			case HAND: return mHeldSlot;
			case OFF_HAND: return OFF_HAND;
			case FEET: return BOOTS;
			case LEGS: return LEGGINGS;
			case CHEST: return CHESTPLATE;
			default: return HELMET;
		}
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		return orAir(getItem(slotOf(slot)));
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		setItem(slotOf(slot), item);
	}

	@Override
	public int getHeldItemSlot() {
		return mHeldSlot;
	}

	/** Holds the slot and sends it to the player's client, which holds it too. */
	@Override
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		}
		mHeldSlot = slot;
		// Only counts the change in mHeldSlotSends. The real inventory sends a held-slot packet to
		// the player's client instead.
		mHeldSlotSends++;
	}

	/** How many slots setHeldItemSlot has sent to the client so far. */
	public int getHeldSlotSends() {
		return mHeldSlotSends;
	}

	public void setDropChance(EquipmentSlot slot, float chance) {
		throw new UnsupportedOperationException("Cannot set drop chance for PlayerInventory");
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
