// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** The meta every item has: name, lore, model data, enchantments, flags, unbreakable, damage. */
public class CraftMetaItem implements ItemMeta, Damageable {
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

	private String mDisplayName;
	private String mLocalizedName;
	private List<String> mLore;
	private Integer mCustomModelData;
	private Map<Enchantment, Integer> mEnchants = new LinkedHashMap<>();
	private Set<ItemFlag> mFlags = EnumSet.noneOf(ItemFlag.class);
	private boolean mUnbreakable;
	private int mDamage;
	/** The item's other NBT keys as SNBT text, kept here by the NBT-API stand-in (de.tr7zw.nbtapi). */
	private String mCustomTag;

	public CraftMetaItem() {
	}

	/** Copies the common part of another meta. */
	public CraftMetaItem(CraftMetaItem other) {
		mDisplayName = other.mDisplayName;
		mLocalizedName = other.mLocalizedName;
		mLore = other.mLore == null ? null : new ArrayList<>(other.mLore);
		mCustomModelData = other.mCustomModelData;
		mEnchants = new LinkedHashMap<>(other.mEnchants);
		mFlags = other.mFlags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(other.mFlags);
		mUnbreakable = other.mUnbreakable;
		mDamage = other.mDamage;
		mCustomTag = other.mCustomTag;
	}

	@Override
	public boolean hasDisplayName() {
		return mDisplayName != null && !mDisplayName.isEmpty();
	}

	@Override
	public String getDisplayName() {
		return mDisplayName == null ? "" : mDisplayName;
	}

	@Override
	public void setDisplayName(String name) {
		// An empty string is stored as given, so isEmpty and equals still see a name. The real
		// meta turns an empty name into no name.
		mDisplayName = name;
	}

	@Override
	public boolean hasLore() {
		return mLore != null && !mLore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return mLore == null ? null : new ArrayList<>(mLore);
	}

	@Override
	public void setLore(List<String> lore) {
		// An empty list is kept as an empty list, so getLore gives an empty list. The real meta
		// clears empty lore to null.
		mLore = lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public List<Component> lore() {
		if (mLore == null) {
			return null;
		}
		List<Component> lines = new ArrayList<>();
		for (String line : mLore) {
			lines.add(LEGACY.deserialize(line));
		}
		return lines;
	}

	@Override
	public void lore(List<? extends Component> lore) {
		if (lore == null) {
			mLore = null;
			return;
		}
		// Each line is stored as legacy section-sign text, so anything that format cannot hold is
		// lost, such as click and hover events. The real meta keeps lore as components.
		mLore = new ArrayList<>();
		for (Component line : lore) {
			mLore.add(LEGACY.serialize(line));
		}
	}

	@Override
	public boolean hasCustomModelData() {
		return mCustomModelData != null;
	}

	@Override
	public int getCustomModelData() {
		if (mCustomModelData == null) {
			throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
		}
		return mCustomModelData;
	}

	@Override
	public void setCustomModelData(Integer data) {
		mCustomModelData = data;
	}

	@Override
	public int getEnchantLevel(Enchantment enchantment) {
		Integer level = mEnchants.get(enchantment);
		return level == null ? 0 : level;
	}

	@Override
	public Map<Enchantment, Integer> getEnchants() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(mEnchants));
	}

	@Override
	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) {
			return false;
		}
		Integer old = mEnchants.put(enchantment, level);
		return old == null || old != level;
	}

	@Override
	public boolean removeEnchant(Enchantment enchantment) {
		return mEnchants.remove(enchantment) != null;
	}

	@Override
	public void addItemFlags(ItemFlag... flags) {
		Collections.addAll(mFlags, flags);
	}

	@Override
	public void setUnbreakable(boolean unbreakable) {
		mUnbreakable = unbreakable;
	}

	/** The NBT-API stand-in's tag text, or null. */
	public String getCustomTag() {
		return mCustomTag;
	}

	public void setCustomTag(String tag) {
		mCustomTag = tag;
	}

	/** True when nothing is set. */
	public boolean isEmpty() {
		return mDisplayName == null && mLocalizedName == null && mLore == null && mCustomModelData == null
			&& mEnchants.isEmpty() && mFlags.isEmpty() && !mUnbreakable && mDamage == 0 && mCustomTag == null;
	}

	@Override
	public CraftMetaItem clone() {
		return new CraftMetaItem(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CraftMetaItem other = (CraftMetaItem) obj;
		return Objects.equals(mDisplayName, other.mDisplayName) && Objects.equals(mLocalizedName, other.mLocalizedName)
			&& Objects.equals(mLore, other.mLore) && Objects.equals(mCustomModelData, other.mCustomModelData)
			&& mEnchants.equals(other.mEnchants) && mFlags.equals(other.mFlags) && mUnbreakable == other.mUnbreakable
			&& mDamage == other.mDamage && Objects.equals(mCustomTag, other.mCustomTag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), mDisplayName, mLocalizedName, mLore, mCustomModelData, mEnchants, mFlags,
			mUnbreakable, mDamage, mCustomTag);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append('{');
		if (mDisplayName != null) {
			text.append("display-name=").append(mDisplayName).append(", ");
		}
		if (mLore != null) {
			text.append("lore=").append(mLore).append(", ");
		}
		if (mCustomModelData != null) {
			text.append("custom-model-data=").append(mCustomModelData).append(", ");
		}
		if (!mEnchants.isEmpty()) {
			text.append("enchants=").append(mEnchants).append(", ");
		}
		if (!mFlags.isEmpty()) {
			text.append("flags=").append(mFlags).append(", ");
		}
		if (mUnbreakable) {
			text.append("unbreakable, ");
		}
		if (mDamage != 0) {
			text.append("damage=").append(mDamage).append(", ");
		}
		return text.append('}').toString();
	}
}
