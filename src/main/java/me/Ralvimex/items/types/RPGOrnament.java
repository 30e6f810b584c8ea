/*
 * Builds an offhand ornament that grants main stats on top of the stats of its base class. The
 * constructor reads the optional main stats, the refinement data and the main affix settings, then
 * scales each main stat by the refinement level. equipItem adds those scaled stats to the player
 * after the base equip. Both render methods name the item after the main affix, list the main
 * stats merged with the main affix bonuses and store both affix ids in NBT. updateItemStack also
 * shows refinement progress, the imbuement and the enchantment, and stores the JSON.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.affixes.AffixGroup;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGOrnament extends RPGStatItem implements RPGRefineable, RPGImbuable, RPGOffhand {

	/**
	 * Formats up to two decimals and drops trailing zeros: 2.5 prints "2.5", 3.0 prints "3" and
	 * 1.256 prints "1.26".
	 */
	static final DecimalFormat df = new DecimalFormat("#.##");

	Map<Stat, Double> mMainStats;
	/**
	 * Its mLevel drives getRefinedStat, getRefinePlus and the refinement lore line.
	 */
	public RefinementData mRefinements;

	public AffixGroup mMainAffixGroup;
	/**
	 * Null means the main affix stats scale by the item's mLevel rather than a fixed multiplier.
	 */
	public Integer mMainAffixAmount = null;

	public RPGOrnament(ItemManager im, JsonObject json) {
		super(im, json);
		if (json.has("mainStats")) {
			mMainStats = RPGStatItem.constructStats(json.get("mainStats").getAsJsonObject());
		} else {
			mMainStats = new HashMap<Stat, Double>();
		}
		// Must be built before the loop below, because getRefinedStat reads mRefinements.mLevel.
		mRefinements = new RefinementData(json, this);
		if (json.has("mainAffixGroup")) {
			mMainAffixGroup = im.getAffixGroup(json.get("mainAffixGroup").getAsString());
		}
		if (json.has("mainAffixAmount")) {
			mMainAffixAmount = json.get("mainAffixAmount").getAsInt();
		}
		// mMainStats is empty when "mainStats" is absent.
		for (Stat stat : mMainStats.keySet()) {
			// Replacing the value of a key that already exists does not change the HashMap's
			// structure, so this put inside the keySet loop does not throw
			// ConcurrentModificationException.
			mMainStats.put(stat, getRefinedStat(mMainStats.get(stat)));
		}
	}

	/**
	 * Each level adds 10% of the stat plus a flat bonus: 1 for stats of at least 1, else half the
	 * stat per level. For stat 5 at level 2: 1 + 5*1.2 = 7. For stat 0.5 at level 2: 0.5 + 0.6 =
	 * 1.1. At level 0, and for stats of 0 or less, the bonus is dropped, so -2 at level 2 gives
	 * -2.4.
	 */
	public double getRefinedStat(double stat) {
		double addon = 1;
		if (stat < addon) {
			addon = stat / 2 * mRefinements.mLevel;
		}
		return (stat > 0 && mRefinements.mLevel > 0 ? addon : 0) + stat * (1 + 0.1 * mRefinements.mLevel);
	}

	/**
	 * Suffix such as " [+3]", with the number in the tier's sub-colour; empty at level 0.
	 */
	public String getRefinePlus() {
		if (mRefinements.mLevel > 0) {
			return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
		} else {
			return "";
		}
	}

	/**
	 * Returns the field's own map, so changes by callers alter this ornament's stats.
	 */
	public Map<Stat, Double> getMainStats() {
		return mMainStats;
	}

	/**
	 * Worn in the off hand, the main stats are given on top of the base stats, as an accessory
	 * gives its own.
	 */
	@Override
	public boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot) {
		// The main stats are added whatever the base equip returns, and this method always reports
		// true.
		super.equipItem(item, data, slot);
		for (Stat stat : mMainStats.keySet()) {
			data.addStats(stat, mMainStats.get(stat));
		}
		return true;
	}

	@Override
	public RefinementData getRefinementData() {
		return mRefinements;
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ItemMeta meta = item.getItemMeta();
		RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
		// Read with the "mainAffix" key, the same tag name written to NBT below, so the main affix
		// stays stable across rebuilds.
		RPGAffix mainModifier = Utils.getAffix(item, mMainAffixGroup, "mainAffix");
		if (!mHideAffix) {
			// Only the main affix names the item; the ordinary modifier shows up only through
			// addStatInfo.
			meta.setDisplayName(mTier.getColor() + mainModifier.mPrefix + mDisplayName + mainModifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		List<String> lore = new ArrayList<String>();
		// A copy, so merging affix values for display never changes mMainStats.
		Map<Stat, Double> stats = new HashMap<Stat, Double>(mMainStats);
		for (Stat stat : mainModifier.getStats().keySet()) {
			int amt;
			if (mMainAffixAmount != null) {
				// Rounded to a whole number: affix value 0.4 with mainAffixAmount 10 gives 4.
				// Without that field it uses level 30 and gives 12.
				amt = (int) Math.round(mainModifier.getStats().get(stat) * mMainAffixAmount);
			} else {
				amt = (int) Math.round(mainModifier.getStats().get(stat) * mLevel);
			}
			// The entry becomes getStat plus the affix amount and replaces any main-stat value for
			// the same Stat instead of adding to it.
			stats.put(stat, getStat(stat) + amt);
		}
		for (Stat stat : stats.keySet()) {
			double amt = stats.get(stat);
			String amtString;
            // Zero counts as positive and prints "+0". -1.5 becomes "-1.5" because the sign is
            // added by hand to the formatted absolute value.
            if (amt >= 0) {
                amtString = "+" + (df.format(amt));
            } else {
                amtString = "-" + df.format(-amt);
            }
			lore.add(Utils.getColor("#ade2f7") + amtString + stat.getAddon() + " " + Utils.getColor("#6db7d6") + stat.getName());
		}
		addStatInfo(lore, null, modifier);
		lore.add("");
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Ornaments only work in the off-hand.");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Ornament" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		if (!modifier.mId.isEmpty()) {
			nbt.setString("modifier", modifier.mId);
		}
		if (!mainModifier.mId.isEmpty()) {
			nbt.setString("mainAffix", mainModifier.mId);
		}
		return nbt.getItem();
	}

	@Override
	public ItemStack updateItemStack(ItemStack item) {
		item = super.updateItemStack(item);
		List<String> lore = new ArrayList<String>();
		RPGEnchantment enchantment = Utils.getEnchantment(null, item);
		if (enchantment != null) {
			// Whenever the stack holds an RPG enchantment, a vanilla Silk Touch 1 is also put on
			// it.
			item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		}
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_DYE);
		RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
		RPGAffix mainModifier = Utils.getAffix(item, mMainAffixGroup, "mainAffix");
		// Unlike getItemStack, this always uses the affixed name and ignores mHideAffix.
		meta.setDisplayName(mTier.getColor() + mainModifier.mPrefix + mDisplayName + mainModifier.mSuffix + getRefinePlus());
		Map<Stat, Double> stats = new HashMap<Stat, Double>(mMainStats);
		for (Stat stat : mainModifier.getStats().keySet()) {
			int amt;
			if (mMainAffixAmount != null) {
				amt = (int) Math.round(mainModifier.getStats().get(stat) * mMainAffixAmount);
			} else {
				amt = (int) Math.round(mainModifier.getStats().get(stat) * mLevel);
			}
			stats.put(stat, getStat(stat) + amt);
		}
		for (Stat stat : stats.keySet()) {
			double amt = stats.get(stat);
			String amtString;
            if (amt >= 0) {
                amtString = "+" + (df.format(amt));
            } else {
                amtString = "-" + df.format(-amt);
            }
            lore.add(Utils.getColor("#ade2f7") + amtString + stat.getAddon() + " " + Utils.getColor("#6db7d6") + stat.getName());
		}
		if (getRefinementData().mXP > 0 || getRefinementData().mLevel > 0) {
			// Shown once any XP or level exists. The percentage is truncated, so 0.456 displays as
			// 45%.
			lore.add(" " + Utils.getColor("#85d4ff") + (int) (getRefinementData().getXPPercent() * 100) + "%" + Utils.getColor("#52a4d1") + " Refinement");
		}
		// Here the item's imbuement is passed, where getItemStack passes null.
		addStatInfo(lore, Utils.getImbuement(item), modifier);
		if (enchantment != null) {
			Utils.addEnchantLore(enchantment, lore);
		}
		lore.add("");
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Ornaments only work in the off-hand.");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Ornament" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		if (!modifier.mId.isEmpty()) {
			nbt.setString("modifier", modifier.mId);
		}
		if (!mainModifier.mId.isEmpty()) {
			nbt.setString("mainAffix", mainModifier.mId);
		}
		return nbt.getItem();
	}

}
