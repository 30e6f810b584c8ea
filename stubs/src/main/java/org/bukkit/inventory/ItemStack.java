// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemMetas;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: a material, an amount and the meta (name, lore, enchantments, ...). */
public class ItemStack implements Cloneable {
	private Material mType;
	private int mAmount;
	private ItemMeta mMeta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		mType = type;
		mAmount = amount;
	}

	public ItemStack(ItemStack stack) {
		mType = stack.mType;
		mAmount = stack.mAmount;
		mMeta = stack.mMeta == null ? null : stack.mMeta.clone();
	}

	public Material getType() {
		return mType;
	}

	public void setType(Material type) {
		mType = type;
		if (mMeta != null) {
			mMeta = CraftItemMetas.convert(mMeta, type);
		}
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public int getMaxStackSize() {
		return CraftItemMetas.maxStackSize(mType);
	}

	/** A copy of the meta; null for air. */
	public ItemMeta getItemMeta() {
		if (mMeta != null) {
			return mMeta.clone();
		}
		return CraftItemMetas.create(mType);
	}

	public boolean hasItemMeta() {
		return mMeta != null && !CraftItemMetas.isEmpty(mMeta);
	}

	public boolean setItemMeta(ItemMeta meta) {
		if (meta == null) {
			mMeta = null;
			return true;
		}
		if (CraftItemMetas.isAir(mType)) {
			return false;
		}
		mMeta = CraftItemMetas.convert(meta, mType);
		return true;
	}

	/** Changes the meta in place through the consumer; false for air, which has none. */
	public boolean editMeta(Consumer<? super ItemMeta> consumer) {
		return editMeta(ItemMeta.class, consumer);
	}

	/** Changes the meta in place if it is of the given class. */
	public <M extends ItemMeta> boolean editMeta(Class<M> metaClass, Consumer<? super M> consumer) {
		ItemMeta meta = getItemMeta();
		if (metaClass.isInstance(meta)) {
			consumer.accept(metaClass.cast(meta));
			setItemMeta(meta);
			return true;
		}
		return false;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return mMeta == null ? Collections.emptyMap() : mMeta.getEnchants();
	}

	public int getEnchantmentLevel(Enchantment enchantment) {
		return mMeta == null ? 0 : mMeta.getEnchantLevel(enchantment);
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		ItemMeta meta = getItemMeta();
		if (meta != null) {
			meta.addEnchant(enchantment, level, true);
			setItemMeta(meta);
		}
	}

	public int removeEnchantment(Enchantment enchantment) {
		int level = getEnchantmentLevel(enchantment);
		if (level > 0) {
			ItemMeta meta = getItemMeta();
			meta.removeEnchant(enchantment);
			setItemMeta(meta);
		}
		return level;
	}

	/** Same material and meta; the amount may differ. */
	public boolean isSimilar(ItemStack other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		return mType == other.mType && hasItemMeta() == other.hasItemMeta()
			&& (!hasItemMeta() || mMeta.equals(other.mMeta));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ItemStack other)) {
			return false;
		}
		return mAmount == other.mAmount && isSimilar(other);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mType, mAmount, hasItemMeta() ? mMeta : null);
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(this);
	}

	@Override
	public String toString() {
		return "ItemStack{" + mType + " x " + mAmount + (hasItemMeta() ? ", " + mMeta : "") + "}";
	}
}
