/*
 * Keeps a player's armor, offhand, two rings, bracelet and necklace, turns them with the main-hand
 * weapon into totals (stat map, max health, max mana, defense, armor, resistance), and builds the
 * equipment menu. Every setter stores its item and asks PlayerData to recalculate. The
 * weapon-sample slot shows the order a rebuild needs: resetStats first, then
 * calculateStats(mainHand), because calculateStats only adds onto what resetStats left. Menu slots
 * check dropped items and write them back through the same setters. Equipment is saved to and
 * loaded from a JsonObject of serialized item strings.
 */
package me.Ralvimex.player.equipment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import de.tr7zw.nbtapi.NBTContainer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGOffhand;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGBracelet;
import me.Ralvimex.items.types.accessories.RPGNecklace;
import me.Ralvimex.items.types.accessories.RPGRing;
import me.Ralvimex.player.ClassData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeBooster;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.BorderedMenuPage;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerEquipment {
	
	/**
	 * Formats numbers with up to two decimals and no trailing zeros, so 3.5 prints as "3.5" and
	 * 2.0 as "2".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##");
	
	private final Player mPlayer;
	private final PlayerData mData;
	
	/**
	 * Weapon sample placed in the menu's weapon slot. It is set only there and cleared when the
	 * menu opens. The damage and skill displays read it.
	 */
	private RPGWeapon mWeapon;
	/**
	 * Main-hand item captured by calculateStats when it is an RPGWeapon, otherwise null.
	 */
	private ItemStack mMainHand;
	private ItemStack mHelmet;
	private ItemStack mChestplate;
	private ItemStack mLeggings;
	private ItemStack mBoots;
	private ItemStack mOffhand;
	private ItemStack mLeftRing;
	private ItemStack mRightRing;
	private ItemStack mBracelet;
	private ItemStack mNecklace;
	/**
	 * Running stat totals. They are cleared by resetStats and filled by calculateStats and
	 * addStat, and a missing key counts as 0.
	 */
	private final Map<Stat, Double> mStats = new HashMap<>();
	/**
	 * Derived totals. resetStats seeds them, equipRPGEquipment adds per-item values, and
	 * calculateStats applies flat and percentage stats. The two block values come only from
	 * setShieldStats.
	 */
	private int mMaxHealth;
	private int mMaxMana;
	private int mDefense;
	private int mArmor;
	private int mResistance;
	private double mBlock;
	private double mBlockRecovery;
	
	public PlayerEquipment(PlayerData data) {
		mData = data;
		mPlayer = data.getPlayer();
	}
	
	/**
	 * Armor setters also write the item into the vanilla armor slot so the worn item matches the
	 * stored one, then trigger a full stat rebuild.
	 */
	public void setHelmet(ItemStack item) {
		mHelmet = item;
		mPlayer.getInventory().setHelmet(mHelmet);
		mData.calculateStats();
	}
	
	public void setChestplate(ItemStack item) {
		mChestplate = item;
		mPlayer.getInventory().setChestplate(mChestplate);
		mData.calculateStats();
	}
	
	public void setLeggings(ItemStack item) {
		mLeggings = item;
		mPlayer.getInventory().setLeggings(mLeggings);
		mData.calculateStats();
	}
	
	public void setBoots(ItemStack item) {
		mBoots = item;
		mPlayer.getInventory().setBoots(mBoots);
		mData.calculateStats();
	}
	
	/**
	 * Accessory slots have no vanilla inventory slot, so only the field is stored before the
	 * rebuild.
	 */
	public void setLeftRing(ItemStack item) {
		mLeftRing = item;
		mData.calculateStats();
	}
	
	public void setRightRing(ItemStack item) {
		mRightRing = item;
		mData.calculateStats();
	}
	
	public void setBracelet(ItemStack item) {
		mBracelet = item;
		mData.calculateStats();
	}
	
	public void setNecklace(ItemStack item) {
		mNecklace = item;
		mData.calculateStats();
	}
	
	/**
	 * The offhand is not written to the vanilla offhand here; prepareUse places it there, and only
	 * when a main weapon exists.
	 */
	public void setOffhand(ItemStack item) {
		mOffhand = item;
		mData.calculateStats();
	}
	
	/**
	 * Returns a clone so changes to the result cannot alter the stored stack; null stays null.
	 */
	public ItemStack getOffhand() {
		return mOffhand != null ? mOffhand.clone() : null;
	}
	
	public ItemStack getMainhand() {
		return mMainHand != null ? mMainHand.clone() : null;
	}
	
	/**
	 * Order is offhand, helmet, chestplate, leggings, boots, left ring, right ring, bracelet,
	 * necklace. The main hand is not included, entries may be null, and the array holds the stored
	 * references rather than clones.
	 */
	public ItemStack[] getEquipment() {
		return new ItemStack[] {mOffhand, mHelmet, mChestplate, mLeggings, mBoots, mLeftRing, mRightRing, mBracelet, mNecklace};
	}
	
	/**
	 * A stat never added reads as 0 instead of null.
	 */
	public double getStat(Stat stat) {
		Double amt = mStats.get(stat);
		
		if (amt != null) {
			return amt;
		}
		return 0d;
	}
	
	/**
	 * Adds to any existing total, so a negative amount subtracts. Adding 5 then 3 to an empty stat
	 * leaves 8.
	 */
	public void addStat(Stat stat, double amt) {
		mStats.put(stat, mStats.getOrDefault(stat, 0d) + amt);
	}
	
	/**
	 * Points the player allocated plus the class's accumulated base for the synced level, without
	 * equipment bonuses.
	 */
	public int getTotalBaseAttributes(AttributeStat attribute) {
		return mData.getAllocatedAttributes(attribute) + PlayerData.getAccumulativeBaseAttribute(mData.mClass, attribute, mData.getSyncedLevel());
	}
	
	/**
	 * Adds the equipment point stat matching the attribute to the base. Because amt is an int, the
	 * double is truncated: base 10 with STRENGTH_POINTS 4.6 gives 14. An attribute without a case
	 * gets its base only.
	 */
	public int getTotalAttribute(AttributeStat attribute) {
		int amt = getTotalBaseAttributes(attribute);
		
		switch (attribute) {
			case STRENGTH -> amt += getStat(Stat.STRENGTH_POINTS);
			case INTELLIGENCE -> amt += getStat(Stat.INTELLIGENCE_POINTS);
			case DEXTERITY -> amt += getStat(Stat.DEXTERITY_POINTS);
			case WISDOM -> amt += getStat(Stat.WISDOM_POINTS);
			case ENDURANCE -> amt += getStat(Stat.ENDURANCE_POINTS);
			case SPIRIT -> amt += getStat(Stat.SPIRIT_POINTS);
			case VITALITY -> amt += getStat(Stat.VITALITY_POINTS);
		}
		
		return amt;
	}
	
	/**
	 * Returns a copy, so callers cannot change the live totals.
	 */
	public Map<Stat, Double> getStats() {
		return new HashMap<>(mStats);
	}
	
	/**
	 * Must run before calculateStats, which only adds on top of these values. Health starts at the
	 * player's base health and mana at the level and class amount. Shield block values are zeroed
	 * here, so setShieldStats must come afterwards.
	 */
	public void resetStats() {
		mStats.clear();
		
		mMaxHealth = mData.getBaseHealth();
		mMaxMana = PlayerData.getAccumulativeMana(mData.getSyncedLevel(), mData.getClassType());
		
		mDefense = 0;
		mArmor = 0;
		mResistance = 0;
		mBlock = 0;
		mBlockRecovery = 0;
	}
	
	/**
	 * Order matters. Extra stats are merged first, then armor, accessories, offhand and main hand
	 * contribute. Only after that are attribute boosters applied, because getTotalAttribute reads
	 * point stats that items add. Flat and percentage totals come last. An item that fails canUse
	 * is handed back to the inventory by its runnable and its field cleared.
	 */
	public void calculateStats(ItemStack mainHand) {
		
		// Extra stats from PlayerData are summed into the map before any item is counted.
		for (Stat stat : mData.mExtraStats.keySet()) {
			mStats.put(stat, getStat(stat) + mData.mExtraStats.get(stat));
		}
		
		// Only an RPGWeapon is kept as the main hand; anything else, including null, clears it.
		if (Utils.getRPGItem(mainHand) instanceof RPGWeapon) {
			mMainHand = mainHand;
		} else {
			mMainHand = null;
		}
		
		// If the helmet can't be used, give it back to the player's inventory and empty both the
		// field and the vanilla helmet slot so it no longer counts.
		calculateStat(mHelmet, RPGEquipSlot.HEAD, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mHelmet), false);
			mHelmet = null;
			mPlayer.getInventory().setHelmet(null);
		});
		calculateStat(mChestplate, RPGEquipSlot.CHEST, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mChestplate), false);
			mChestplate = null;
			mPlayer.getInventory().setChestplate(null);
		});
		calculateStat(mLeggings, RPGEquipSlot.LEGS, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mLeggings), false);
			mLeggings = null;
			mPlayer.getInventory().setLeggings(null);
		});
		calculateStat(mBoots, RPGEquipSlot.BOOTS, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mBoots), false);
			mBoots = null;
			mPlayer.getInventory().setBoots(null);
		});
		
		// Accessories are only cleared in their field, since they have no vanilla inventory slot.
		calculateStat(mLeftRing, RPGEquipSlot.ACCESSORY, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mLeftRing), false);
			mLeftRing = null;
		});
		calculateStat(mRightRing, RPGEquipSlot.ACCESSORY, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mRightRing), false);
			mRightRing = null;
		});
		calculateStat(mBracelet, RPGEquipSlot.ACCESSORY, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mBracelet), false);
			mBracelet = null;
		});
		calculateStat(mNecklace, RPGEquipSlot.ACCESSORY, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mNecklace), false);
			mNecklace = null;
		});
		
		calculateStat(mOffhand, RPGEquipSlot.OFF_HAND, () -> {
			InventoryUtils.giveItems(mPlayer, Collections.singletonList(mOffhand), false);
			mOffhand = null;
		});
		
		// The main hand item is never taken away from the player
		calculateStat(mMainHand, RPGEquipSlot.MAIN_HAND, () -> {});
		
		//Attributes
		for (AttributeStat attribute : AttributeStat.values()) {
			// The total includes point stats added by the items above, so boosters see equipment
			// attributes.
			int amt = getTotalAttribute(attribute);
			
			for (AttributeBooster booster : attribute.getBoosters()) {
				// Each booster adds its multiplier times the total attribute to its boosted stat;
				// multiplier 0.5 with a total of 20 adds 10.
				mStats.put(booster.mStatBoosted, getStat(booster.mStatBoosted) + booster.mMultiplier * amt);
			}
		}
		
		// Health gets flat then percentage, truncated to int. Base 100 plus 20 from equipment plus
		// HEALTH 30 is 150, and HEALTH_MULTIPLICATIVE 10 makes 150 × 1.1 = 165.
		mMaxHealth += getStat(Stat.HEALTH);
		mMaxHealth *= (1 + getStat(Stat.HEALTH_MULTIPLICATIVE) * 0.01);
		// Mana only gets a flat bonus; no percentage is applied.
		mMaxMana += getStat(Stat.MANA_RAW);
		
		// Equipment defense plus the raw stat, scaled by the percentage stat and truncated. 40
		// from items plus 10 raw is 50, and DEFENSE 20 gives 50 × 1.2 = 60. Armor and resistance
		// follow the same formula.
		mDefense = (int)((mDefense + getStat(Stat.DEFENSE_RAW)) * (1 + getStat(Stat.DEFENSE) * 0.01));
		mArmor = (int)((mArmor + getStat(Stat.ARMOR_RAW)) * (1 + getStat(Stat.ARMOR) * 0.01));
		mResistance = (int)((mResistance + getStat(Stat.RESISTANCE_RAW)) * (1 + getStat(Stat.RESISTANCE) * 0.01));
		
		// A large negative multiplier could drive health to 0 or below, so it is clamped to at
		// least 1.
		if (mMaxHealth < 1) {mMaxHealth = 1;}
	}
	
	/**
	 * Stored as given. resetStats zeroes them, so this must run after the reset of a rebuild.
	 */
	public void setShieldStats(double block, double blockRecovery) {
		mBlock = block;
		mBlockRecovery = blockRecovery;
	}
	
	/**
	 * Clears both hand holders' weapons and the skill palette, then lets the main-hand and offhand
	 * items prepare themselves again. Afterwards the offhand attack is dropped when no offhand
	 * weapon was registered. The stored offhand is put in the vanilla offhand only when a main
	 * weapon exists; otherwise both attacks and the vanilla offhand are cleared.
	 */
	public void prepareUse() {
		mData.getMainHandHolder().setWeapon(mData.mPlugin, mPlayer, null);
		mData.getOffHandHolder().setWeapon(mData.mPlugin, mPlayer, null);
		mData.setSkillPalette(null);

		if (mMainHand != null) {
			prepareUse(mMainHand, RPGEquipSlot.MAIN_HAND);
		}

		if (mOffhand != null) {
			prepareUse(mOffhand, RPGEquipSlot.OFF_HAND);
		}
		
		if (mData.getOffWeapon() == null) {
			mData.setOffHandAttack(null);
		}
		if (mData.getMainWeapon() != null) {
			if (mOffhand != null) {
				mPlayer.getInventory().setItemInOffHand(mOffhand);
			} else {
				mPlayer.getInventory().setItemInOffHand(null);
			}
		} else {
			mData.setOffHandAttack(null);
			mData.setMainHandAttack(null);
			mPlayer.getInventory().setItemInOffHand(null);
		}
	}
	
	/**
	 * Null items and items that are not RPG items are skipped.
	 */
	private void prepareUse(ItemStack item, RPGEquipSlot slot) {
		if (item != null) {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null) {
				rpgItem.prepareUser(item, mData, slot);
			}
		}
	}
	
	/**
	 * Adds per-item raw values into the totals before calculateStats applies the raw and
	 * percentage stats, so it relies on resetStats having seeded them.
	 */
	public void equipRPGEquipment(RPGEquipment equipment, RPGEquipSlot slot) {
		mDefense += equipment.getDefense();
		mArmor += equipment.getArmor();
		mResistance += equipment.getResistance();
		
		mMaxHealth += equipment.getHealth();
	}
	
	public int getDefense() {
		return mDefense;
	}
	
	public int getArmor() {
		return mArmor;
	}
	
	public int getResistance() {
		return mResistance;
	}
	
	public double getBlock() {
		return mBlock;
	}
	
	public double getBlockRecovery() {
		return mBlockRecovery;
	}
	
	public int getMaxHealth() {
		return mMaxHealth;
	}
	
	public int getMaxMana() {
		return mMaxMana;
	}
	
	/**
	 * Builds and shows a six-row menu of equipment slots, a weapon-sample slot and stat readouts.
	 * Clearing the sample and main hand first means the displays start with no weapon until one is
	 * placed.
	 */
	public void openMenu(Player player, SkillMenu.OnBack onBack) {
		mWeapon = null;
		mMainHand = null;
		
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		filler.editMeta(meta -> { meta.setDisplayName("" + ChatColor.RED); });
		// 9 × 6 = 54 slots, six rows of nine.
		BorderedMenuPage page = new BorderedMenuPage(player, "Equipment Menu", 9 * 6, filler);
		
		// A true cell at row r, column c is slot 9r + c, so this fills column 4 of rows 1 to 4
		// (slots 13, 22, 31, 40) with filler, splitting the equipment side from the stats side.
		page.setMenuElementDiagram(new MenuItem(filler),
				new Boolean[][] {{false, false, false, false, false, false, false, false, false},
								 {false, false, false, false,  true, false, false, false, false},
								 {false, false, false, false,  true, false, false, false, false},
								 {false, false, false, false,  true, false, false, false, false},
								 {false, false, false, false,  true, false, false, false, false},
								 {false, false, false, false, false, false, false, false, false}});
		
		ItemStack separator = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		separator.editMeta(meta -> { meta.setDisplayName("" + ChatColor.RED); });
		// Marks row 3, columns 5 to 7 (slots 32 to 34).
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {{false, false, false, false, false, false, false, false, false},
				 {false, false, false, false, false, false, false, false, false},
				 {false, false, false, false, false, false, false, false, false},
				 {false, false, false, false, false,  true,  true,  true, false}});
		
		// Read once when the menu opens. The crit-chance and damage-reduction displays use it.
		int level = mData.getLevel();
		
		//Helmet slot
		List<String> lore = new ArrayList<>();
		ItemStack helmetIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
		// An enchantment hidden by HIDE_ENCHANTS gives the icon a glint without showing
		// enchantment text.
		helmetIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		helmetIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#2ec94d") + "Helmet Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#58d170") + "Place a Helmet item here,",
									  Utils.getColor("#58d170") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Helmets are a type of armor you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Armor forms the foundation of your defenses, while also granting you attributes to empower you.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// The checker returns null to accept or a red message to reject. Any item whose material
		// fits the head slot passes. RPG items must also pass canUse and be a single item, while
		// plain vanilla helmets get no further check.
		MenuSlot helmetSlot = new MenuSlot(helmetIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (item.getType().getEquipmentSlot() == EquipmentSlot.HEAD) {
				if (rpgItem != null) {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use this Helmet! (" + canUse + ")";
					} else if (item.getAmount() > 1) {
						return ChatColor.RED + "You can only put 1 of this item in the slot!";
					}
				}
			} else {
				return ChatColor.RED + "This item is not a Helmet.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack item) {
				// Goes through setHelmet, so the vanilla slot is updated and stats are rebuilt on
				// each change.
				setHelmet(item);

				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		helmetSlot.setSlotItem(mHelmet);
		helmetSlot.mGiveBack = false;
		// Armor slots sit in column 1: helmet 10, chestplate 19, leggings 28, boots 37.
		page.setMenuElement(helmetSlot, 10);
		
		//Chestplate slot
		lore.clear();
		ItemStack chestIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
		chestIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		chestIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#2ec94d") + "Chestplate Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#58d170") + "Place a Chestplate item here,",
					Utils.getColor("#58d170") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Chestplates are a type of armor you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Armor forms the foundation of your defenses, while also granting you attributes to empower you.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// Same checks as the helmet slot, keyed on the chest equipment slot.
		MenuSlot chestplateIcon = new MenuSlot(chestIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (item.getType().getEquipmentSlot() == EquipmentSlot.CHEST) {
				if (rpgItem != null) {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use this Chestplate! (" + canUse + ")";
					} else if (item.getAmount() > 1) {
						return ChatColor.RED + "You can only put 1 of this item in the slot!";
					}
				}
			} else {
				return ChatColor.RED + "This item is not a Chestplate.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack item) {
				setChestplate(item);
				
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		chestplateIcon.setSlotItem(mChestplate);
		chestplateIcon.mGiveBack = false;
		page.setMenuElement(chestplateIcon, 19);
		
		//Pants slot
		lore.clear();
		ItemStack legsIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
		legsIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		legsIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#2ec94d") + "Leggings Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#58d170") + "Place a Leggings item here,",
									  Utils.getColor("#58d170") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Leggings are a type of armor you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Armor forms the foundation of your defenses, while also granting you attributes to empower you.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// Same checks as the helmet slot, keyed on the legs equipment slot.
		MenuSlot legsSlot = new MenuSlot(legsIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (item.getType().getEquipmentSlot() == EquipmentSlot.LEGS) {
				if (rpgItem != null) {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use these Leggings! (" + canUse + ")";
					} else if (item.getAmount() > 1) {
						return ChatColor.RED + "You can only put 1 of this item in the slot!";
					}
				}
			} else {
				return ChatColor.RED + "This item is not a pair of Leggings.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack item) {
				setLeggings(item);
				
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		legsSlot.setSlotItem(mLeggings);
		legsSlot.mGiveBack = false;
		page.setMenuElement(legsSlot, 28);
		
		//Boots slot
		lore.clear();
		ItemStack bootsIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
		bootsIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		bootsIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#2ec94d") + "Boots Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#58d170") + "Place a Boots item here,",
									  Utils.getColor("#58d170") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Boots are a type of armor you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Armor forms the foundation of your defenses, while also granting you attributes to empower you.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// Same checks as the helmet slot, keyed on the feet equipment slot.
		MenuSlot bootsSlot = new MenuSlot(bootsIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (item.getType().getEquipmentSlot() == EquipmentSlot.FEET) {
				if (rpgItem != null) {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use these Boots! (" + canUse + ")";
					} else if (item.getAmount() > 1) {
						return ChatColor.RED + "You can only put 1 of this item in the slot!";
					}
				}
			} else {
				return ChatColor.RED + "This item is not a pair of Boots.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack item) {
				setBoots(item);
				
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		bootsSlot.setSlotItem(mBoots);
		bootsSlot.mGiveBack = false;
		page.setMenuElement(bootsSlot, 37);
		
		//Other hand slot
		MenuSlot offhandSlot = new MenuSlot(new ItemStack(Material.BLUE_STAINED_GLASS_PANE), (item) -> {
			// Only RPGOffhand items are accepted, and an offhand RPGWeapon of type BOW is refused
			// before canUse runs. This checker does not look at stack size.
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem instanceof RPGOffhand) {
				if (rpgItem instanceof RPGWeapon weapon && weapon.mWeapon == WeaponType.BOW) {
					return ChatColor.RED + "You cannot wield Bows in your offhand.";
				} else {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use this Offhand item! (" + canUse + ")";
					}
				}
			} else {
				return ChatColor.RED + "This item is not a valid Offhand item.";
			}
			return null;
		}) {
			@Override
			public void update() {
				mIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
				mIcon.editMeta(meta -> {
					List<String> lore = new ArrayList<>();
					meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
					meta.setDisplayName(Utils.getColor("#195be0") + "Offhand Slot");
					lore.addAll(Arrays.asList(Utils.getColor("#4879db") + "Place an Offhand item here,",
							  Utils.getColor("#4879db") + "granting you additional stats",
							  Utils.getColor("#4879db") + "and actions.", ""));

					for (String str : Utils.getSplitLore("Offhands allow you to wield unique items and perform additional actions, such as using Shields, dual-wielding weapons, or utilizing spell-casting tools for additional skills.", 24)) {
						lore.add(ChatColor.GRAY + str);
					}

					meta.setLore(lore);
				});
			}

			@Override
			public void update(ItemStack item) {
				setOffhand(item);

				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		offhandSlot.setSlotItem(mOffhand);
		offhandSlot.mGiveBack = false;
		// Slot 20 is next to the chestplate slot.
		page.setMenuElement(offhandSlot, 20);
		
		//Ring slot
		lore.clear();
		// Index 0 is the left ring at slot 12, index 1 the right ring at slot 21.
		int[] ringSlots = new int[] {12, 21};
		for (int i = 0; i < ringSlots.length; i++) {
			lore.clear();
			int slot = ringSlots[i];
			
			ItemStack ringIcon = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
			ringIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
			ringIcon.editMeta(meta -> {
				meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				meta.setDisplayName(Utils.getColor("#6dc0e3") + "Ring Accessory Slot");
				lore.addAll(Arrays.asList(Utils.getColor("#a2e0fa") + "Place a Ring Accessory item here,",
						  Utils.getColor("#a2e0fa") + "granting you additional stats.", ""));
				
				for (String str : Utils.getSplitLore("Rings are a type of accessory you can acquire.", 24)) {
					lore.add(ChatColor.GRAY + str);
				}
				
				for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
					lore.add(ChatColor.GRAY + str);
				}
				
				meta.setLore(lore);
			});
			
			// The loop index is copied into a final so the anonymous slot can use it to pick left
			// or right.
			final int finalI = i;
			MenuSlot ringSlot = new MenuSlot(ringIcon, (item) -> {
				RPGItem rpgItem = Utils.getRPGItem(item);
				if (rpgItem instanceof RPGRing) {
					String canUse = rpgItem.canUse(mData);
					if (canUse != null) {
						return ChatColor.RED + "You cannot use this Ring! (" + canUse + ")";
					} else if (item.getAmount() > 1) {
						return ChatColor.RED + "You can only put 1 of this item in the slot!";
					}
				} else {
					return ChatColor.RED + "This item is not a Ring.";
				}
				return null;
			}) {
				@Override
				public void update(ItemStack newItem) {
					setRing(newItem, finalI);
					
					player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_FRAME_FILL, 1.0f, 1.5f);
					player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
				}
			};
			ringSlot.setSlotItem(getRing(finalI));
			ringSlot.mGiveBack = false;
			page.setMenuElement(ringSlot, slot);
		}
		
		//Bracelet slot
		lore.clear();
		ItemStack braceletIcon = new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
		braceletIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		braceletIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#a566cc") + "Bracelet Accessory Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#cca8e3") + "Place a Bracelet Accessory item here,",
							  Utils.getColor("#cca8e3") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Bracelets are a type of accessory you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// Accepts only RPGBracelet items that pass canUse and are a single item.
		MenuSlot braceletSlot = new MenuSlot(braceletIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem instanceof RPGBracelet) {
				String canUse = rpgItem.canUse(mData);
				if (canUse != null) {
					return ChatColor.RED + "You cannot use this Bracelet! (" + canUse + ")";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
			} else {
				return ChatColor.RED + "This item is not a Bracelet.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack newItem) {
				setBracelet(newItem);
				
				player.playSound(player.getLocation(), Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.0f, 1.75f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		braceletSlot.setSlotItem(mBracelet);
		braceletSlot.mGiveBack = false;
		page.setMenuElement(braceletSlot, 30);
		
		//Necklace slot
		lore.clear();
		ItemStack necklaceIcon = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
		necklaceIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		necklaceIcon.editMeta(meta -> {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(Utils.getColor("#fad850") + "Necklace Accessory Slot");
			lore.addAll(Arrays.asList(Utils.getColor("#fffeab") + "Place a Necklace Accessory item here,",
							  Utils.getColor("#fffeab") + "granting you additional stats.", ""));
			
			for (String str : Utils.getSplitLore("Necklaces are a type of accessory you can acquire.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
				lore.add(ChatColor.GRAY + str);
			}
			
			meta.setLore(lore);
		});
		
		// Accepts only RPGNecklace items that pass canUse and are a single item.
		MenuSlot necklaceSlot = new MenuSlot(necklaceIcon, (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem instanceof RPGNecklace) {
				String canUse = rpgItem.canUse(mData);
				if (canUse != null) {
					return ChatColor.RED + "You cannot use this Necklace! (" + canUse + ")";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
			} else {
				return ChatColor.RED + "This item is not a Necklace.";
			}
			return null;
		}) {
			@Override
			public void update(ItemStack newItem) {
				setNecklace(newItem);
				
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1.0f, 1.25f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		necklaceSlot.setSlotItem(mNecklace);
		necklaceSlot.mGiveBack = false;
		page.setMenuElement(necklaceSlot, 39);
		
		//Separating the other slots from the weapon slot
		ItemStack weaponSeparator = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		weaponSeparator.editMeta(meta -> { meta.setDisplayName("" + ChatColor.RED); });
		// Separators at 41 and 43 flank the weapon-sample slot at 42.
		page.setMenuElement(new MenuItem(weaponSeparator), 41);
		page.setMenuElement(new MenuItem(weaponSeparator), 43);
		
		//Weapon slot
		MenuSlot weaponSlot = new MenuSlot(new ItemStack(Material.CYAN_STAINED_GLASS_PANE), (item) -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem instanceof RPGWeapon) {
				if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
			} else {
				return ChatColor.RED + "This item is not a Weapon.";
			}
			return null;
		}) {
			@Override
			public void update() {
				mIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
				mIcon.editMeta(meta -> {
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
					meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
					meta.setDisplayName(net.md_5.bungee.api.ChatColor.of("#0081b0") + "Weapon Sample");
					List<String> loreLines = new ArrayList<>();
					for (String str : Utils.getSplitLore("Place a Weapon here to sample your damage numbers on your skills and passives.", 24)) {
						loreLines.add(ChatColor.WHITE + str);
					}
					meta.setLore(loreLines);
				});
			}
			
			@Override
			public void update(ItemStack newItem) {
				// Rebuilds stats with the sample as main hand so the displays show its numbers.
				// mMainHand is saved first and restored afterwards, because calculateStats
				// overwrites it from its argument. mWeapon stays set for the damage and skill
				// displays.
				RPGItem rpgItem = Utils.getRPGItem(newItem);
				ItemStack mainHand = mMainHand;
				if (rpgItem instanceof RPGWeapon weapon) {
					mWeapon = weapon;
					mMainHand = newItem;
				} else {
					mWeapon = null;
					mMainHand = null;
				}
				
				// Called directly rather than through PlayerData, so the totals reflect the sample
				// until the next rebuild.
				resetStats();
				calculateStats(newItem);
				mMainHand = mainHand;
				
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1.0f, 0.85f);
				player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.25f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		page.setMenuElement(weaponSlot, 42);
		
		//Character attributes
		MenuItem attributesIcon = new MenuItem(mData.getHead()) {
			@Override
			public void update() {
				mIcon.editMeta(meta -> {
					meta.setDisplayName(net.md_5.bungee.api.ChatColor.of("#66d4ff") + mPlayer.getName());
					List<String> loreLines = new ArrayList<>();
					for (AttributeStat attribute : AttributeStat.values()) {
						int amt = getTotalAttribute(attribute);
						
						if (amt > 0) {
							loreLines.add(attribute.getColor() + " " + attribute.getSymbol() + " " + attribute.getName() + ": " + ChatColor.WHITE + amt);
						}
					}
					meta.setLore(loreLines);
				});
			}
		};
		page.setMenuElement(attributesIcon, 15);
		
		//Damage display
		MenuItem damageIcon = new MenuItem(new ItemStack(Material.PAPER)) {
			@Override
			public void update() {
				mIcon.editMeta(meta -> {
					meta.setCustomModelData(2);
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
					meta.setDisplayName(net.md_5.bungee.api.ChatColor.of("#2ec94d") + "Damage Bonuses");
					List<String> loreLines = new ArrayList<>();
					// Each power shows its raw stat and its converted amount from
					// Utils.getPowerAmount.
					loreLines.add(AttributeStat.STRENGTH.getSubColor() + " Physical Power: " + AttributeStat.STRENGTH.getColor() + df.format(getStat(Stat.PHYSICAL_POWER)) + " (+" + df.format(Utils.getPowerAmount(getStat(Stat.PHYSICAL_POWER))) + " Physical DPS)");
					loreLines.add(Utils.getColor("#c060f0") + " Magical Power: " + Utils.getColor("#a51aeb") + df.format(getStat(Stat.MAGICAL_POWER)) + " (+" + df.format(Utils.getPowerAmount(getStat(Stat.MAGICAL_POWER))) + " Magical DPS)");
					loreLines.add(AttributeStat.DEXTERITY.getSubColor() + " Attack Power: " + AttributeStat.DEXTERITY.getColor() + df.format(getStat(Stat.ATTACK_POWER)) + " (+" + df.format(Utils.getPowerAmount(getStat(Stat.ATTACK_POWER))) + " Attack DPS)");
					loreLines.add(AttributeStat.INTELLIGENCE.getSubColor() + " Skill Power: " + AttributeStat.INTELLIGENCE.getColor() + df.format(getStat(Stat.SKILL_POWER)) + " (+" + df.format(Utils.getPowerAmount(getStat(Stat.SKILL_POWER))) + " Skill DPS)");
					loreLines.add(AttributeStat.SPIRIT.getSubColor() + " Healing Power: " + AttributeStat.SPIRIT.getColor() + df.format(getStat(Stat.HEALING_POWER)) + " (+" + df.format(Utils.getPowerAmount(getStat(Stat.HEALING_POWER))) + " Healing Done)");
					loreLines.add(ChatColor.DARK_GRAY + "  DPS = Damage per Second");
					loreLines.add("");
					
					// Crit chance uses the sample weapon's level when there is one, otherwise the
					// player's level read at menu open. A returned chance of 0.15 shows as 15%.
					if (mWeapon != null) {
						loreLines.add(AttributeStat.STRENGTH.getSubColor() + " Physical Crit Power: " + AttributeStat.STRENGTH.getColor() + df.format(getStat(Stat.PHYSICAL_CRIT_POWER))
								  + " (+" + df.format(Utils.getCritChancePower(getStat(Stat.PHYSICAL_CRIT_POWER), mWeapon.mLevel) * 100) + "% Physical Crit Chance)");
						loreLines.add(AttributeStat.INTELLIGENCE.getSubColor() + " Magical Crit Power: " + AttributeStat.INTELLIGENCE.getColor() + df.format(getStat(Stat.MAGICAL_CRIT_POWER))
								  + " (+" + df.format(Utils.getCritChancePower(getStat(Stat.MAGICAL_CRIT_POWER), mWeapon.mLevel) * 100) + "% Magical Crit Chance)");

						for (String str: Utils.getSplitLore("Crit Chance displayed is based off of your Weapon sample.", 25)) {
							loreLines.add(ChatColor.DARK_GRAY + "  " + str);
						}

					} else {
						loreLines.add(AttributeStat.STRENGTH.getSubColor() + " Physical Crit Power: " + AttributeStat.STRENGTH.getColor() + df.format(getStat(Stat.PHYSICAL_CRIT_POWER))
								  + " (+" + df.format(Utils.getCritChancePower(getStat(Stat.PHYSICAL_CRIT_POWER), level) * 100) + "% Physical Crit Chance)");
						loreLines.add(AttributeStat.INTELLIGENCE.getSubColor() + " Magical Crit Power: " + AttributeStat.INTELLIGENCE.getColor() + df.format(getStat(Stat.MAGICAL_CRIT_POWER))
								  + " (+" + df.format(Utils.getCritChancePower(getStat(Stat.MAGICAL_CRIT_POWER), level) * 100) + "% Magical Crit Chance)");

						for (String str: Utils.getSplitLore("Crit Chance displayed is based off wielding a level " + level + " weapon.", 25)) {
							loreLines.add(ChatColor.DARK_GRAY + "  " + str);
						}
					}
					
					
					meta.setLore(loreLines);
				});
			}
		};
		page.setMenuElement(damageIcon, 23);
		
		//Skills display
		MenuItem skillicon = new MenuItem(new ItemStack(Material.PAPER)) {
			@Override
			public void update() {
				// The glint marks the icon while a weapon sample is present.
				if (mWeapon != null) {
					mIcon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
				} else {
					mIcon.removeEnchantment(Enchantment.DAMAGE_ALL);
				}
				
				mIcon.editMeta(meta -> {
					meta.setCustomModelData(3);
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
					meta.setDisplayName(Constants.SKILL_COLOR_DARK + "Skill Damage Output");
					List<String> loreLines = new ArrayList<>();
					if (mWeapon != null) {
						// Lists the active skills for the sample's weapon type, skipping stances
						// and skills with no multipliers. Each multiplier's damage comes from the
						// weapon's attack parameters, skill level, potency, cooldown and the
						// current stat map.
						List<Skill> skills = mData.getSkillCollection().getActiveSkills(mWeapon.mWeapon);
						AttackParameters parameters = mWeapon.getAttackParameters();
						for (Skill skill : skills) {
							if (!skill.isStance()) {
								if (skill.getSkillMultipliers().size() > 0) {
									loreLines.add(Constants.SKILL_COLOR_DARK + " " + skill.getName() + ":");
									for (SkillMultiplier multiplier : skill.getSkillMultipliers()) {
										loreLines.add(Constants.SKILL_COLOR_MID + "    " + multiplier.getName() + multiplier.getHitCountAsStringOptional() + ": " +
												Constants.SKILL_COLOR + multiplier.getCalculatedDamage(parameters, mData, skill.getSkillData().getSkillLevel(), skill.getBaseSkillPotency(), skill.getCooldown(), mStats) + "\uD83D\uDDE1");
									}
								}
							}
						}
						
						for (String str: Utils.getSplitLore("Damage shown is the average amount of damage dealt when used.", 25)) {
							loreLines.add(ChatColor.DARK_GRAY + "  " + str);
						}
					} else {
						loreLines.add(ChatColor.GRAY + " No Weapon sample...");
					}
					
					meta.setLore(loreLines);
				});
			}
		};
		page.setMenuElement(skillicon, 25);
		
		//Defense display
		MenuItem defenseIcon = new MenuItem(new ItemStack(Material.PAPER)) {
			@Override
			public void update() {
				mIcon.editMeta(meta -> {
					meta.setCustomModelData(1);
					meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
					meta.setDisplayName(net.md_5.bungee.api.ChatColor.of("#2ec94d") + "Health & Defenses");
					List<String> loreLines = new ArrayList<>();
					// Defense is added to armor for physical reduction and to resistance for
					// magical reduction, both against the player's level. Effective health is
					// health / (1 − reduction): 200 health at 25% gives 200 / 0.75 ≈ 267.
					double dr_armor = Utils.getDamageReduction(getDefense() + getArmor(), level) * 100;
					double dr_resistance = Utils.getDamageReduction(getDefense() + getResistance(), level) * 100;
					loreLines.add(Utils.getColor("#ff4545") + " Health: " + Utils.getColor("#eb1313") + getMaxHealth() + " ❤");
					loreLines.add(Utils.getColor("#ff4545") + " Physical EHP: " + Utils.getColor("#eb1313") +  Math.round(getMaxHealth() / (1 - (dr_armor / 100))) + " ❤");
					loreLines.add(Utils.getColor("#ff4545") + " Magical EHP: " + Utils.getColor("#eb1313") +  Math.round(getMaxHealth() / (1 - (dr_resistance / 100))) + " ❤");

					for (String str: Utils.getSplitLore("EHP = Effective Health. The amount of health when taking into account health and damage reduction.", 25)) {
						loreLines.add(ChatColor.DARK_GRAY + "  " + str);
					}

					loreLines.add("");
					loreLines.add(Utils.getColor("#4dbaff") + " Armor: " + Utils.getColor("#009dff") + df.format(getArmor()) + " \uD83D\uDEE1 (" + df.format(dr_armor) + "% Physical DR)");
					loreLines.add(Utils.getColor("#d359ff") + " Resistance: " + Utils.getColor("#ae00ed") + df.format(getResistance()) + " \uD83D\uDEE1 (" + df.format(dr_resistance) + "% Magical DR)");
					// Block lines appear only when both shield values are positive, which needs
					// setShieldStats after the last reset.
					if (mBlock > 0 && mBlockRecovery > 0) {
						loreLines.add(Utils.getColor("#ebda7c") + " Block Strength: " + Utils.getColor("#ffea00") + (int)mBlock + " \uD83D\uDEE1");
						loreLines.add(Utils.getColor("#bababa") + " Block Recovery: " + Utils.getColor("#ffffff") + (int)mBlockRecovery + " \uD83D\uDEE1");
					}

					for (String str: Utils.getSplitLore("DR = Damage Reduction. The number is the percentage of damage reduced when hit by a level " + level + " enemy. The damage can never go below 1.", 25)) {
						loreLines.add(ChatColor.DARK_GRAY + "  " + str);
					}
					
					meta.setLore(loreLines);
				});
			}
		};
		page.setMenuElement(defenseIcon, 24);
		
		//Back button
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {	
			@Override
			public void run() {
				onBack.onBack();
			}
		});
		// size − 5 is slot 49 of 54, the middle of the bottom row.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		
		player.playSound(player.getLocation(), Sound.ENTITY_HORSE_ARMOR, 1.0f, 1.35f);
		player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.15f);
		player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
		
		// Elements are updated before display so every icon's lore is built from the current
		// stats.
		page.updateElements();
		page.displayMenu();
	}
	
	/**
	 * Index 0 is the left ring; any other index goes to the right ring.
	 */
	private void setRing(ItemStack item, int index) {
		if (index == 0) {
			setLeftRing(item);
		} else {
			setRightRing(item);
		}
	}
	
	private ItemStack getRing(int index) {
		if (index == 0) {
			return mLeftRing;
		} else {
			return mRightRing;
		}
	}
	
	/**
	 * Null items and items that are not RPG items add nothing, and in the main-hand slot only an
	 * RPGWeapon counts. An item that fails canUse sends the player a warning and runs the removal
	 * callback. Otherwise the item applies itself through equipItem.
	 */
	private void calculateStat(ItemStack item, RPGEquipSlot slot, Runnable runnable) {
		if (item != null) {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null && !(slot == RPGEquipSlot.MAIN_HAND && !(rpgItem instanceof RPGWeapon))) {
				String canUse = rpgItem.canUse(mData);
				if (canUse != null) {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You cannot use " + rpgItem.mDisplayName + "! " + "(" + canUse + ")");
					runnable.run();
				} else {
					rpgItem.equipItem(item, mData, slot);
				}
			}
		}
	}
	
	/**
	 * Every key except "offhand" must be present. Gson's get returns null for a missing key, so
	 * getAsString would throw. When "offhand" is absent the current offhand is kept. Stats are not
	 * rebuilt here.
	 */
	public void loadFromJsonObject(JsonObject json) {
		JsonParser parser = new JsonParser();
		Player player = mData.getPlayer();
		
		mHelmet = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("helmet").getAsString()), parser);
		mChestplate = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("chestplate").getAsString()), parser);
		mLeggings = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("leggings").getAsString()), parser);
		mBoots = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("boots").getAsString()), parser);
		
		if (json.has("offhand")) {
			mOffhand = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("offhand").getAsString()), parser);
		}
		
		mLeftRing = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("ring_1").getAsString()), parser);
		mRightRing = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("ring_2").getAsString()), parser);
		mBracelet = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("bracelet").getAsString()), parser);
		mNecklace = ClassData.updateItem(mData.mPlugin, player, new NBTContainer(json.get("necklace").getAsString()), parser);
		
		// Mirrors the loaded armor into the vanilla armor slots; accessories and the offhand are
		// only kept in fields.
		equipArmor(player);
	}
	
	private void equipArmor(Player player) {
		PlayerInventory inventory = player.getInventory();

		inventory.setHelmet(mHelmet);
		inventory.setChestplate(mChestplate);
		inventory.setLeggings(mLeggings);
		inventory.setBoots(mBoots);
	}
	
	/**
	 * Writes all nine equipment keys, offhand included, so a saved object always loads with
	 * "offhand" present. The main hand and the weapon sample are not saved.
	 */
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		
		json.addProperty("helmet", ClassData.jsonifyItem(mHelmet));
		json.addProperty("chestplate", ClassData.jsonifyItem(mChestplate));
		json.addProperty("leggings", ClassData.jsonifyItem(mLeggings));
		json.addProperty("boots", ClassData.jsonifyItem(mBoots));
		
		json.addProperty("offhand", ClassData.jsonifyItem(mOffhand));
		
		json.addProperty("ring_1", ClassData.jsonifyItem(mLeftRing));
		json.addProperty("ring_2", ClassData.jsonifyItem(mRightRing));
		json.addProperty("bracelet", ClassData.jsonifyItem(mBracelet));
		json.addProperty("necklace", ClassData.jsonifyItem(mNecklace));
		
		return json;
	}
}
