/*
 * Holds a player's four accessory items and builds the inventory menu used to equip them.
 * calculateStats applies each stored item's stats to PlayerData through RPGItem.equipItem.
 * openMenu lays out a 45-slot page with one validated MenuSlot per accessory. When a slot's
 * contents change, its update callback writes the new item back into the matching field and asks
 * PlayerData to recalculate stats.
 */
package me.Ralvimex.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.accessories.RPGBracelet;
import me.Ralvimex.items.types.accessories.RPGNecklace;
import me.Ralvimex.items.types.accessories.RPGRing;
import me.Ralvimex.items.types.accessories.RPGTrinket;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AccessoryData {
	
	/**
	 * Each field is null when its slot is empty; the update callbacks of openMenu's slots replace
	 * these directly when the player changes an accessory.
	 */
	public ItemStack mRing = null;
	public ItemStack mTrinket = null;
	public ItemStack mGem = null;
	public ItemStack mCharm = null;
	
	/**
	 * Applies the slots in the order ring, trinket, gem, charm; empty slots and items that do not
	 * resolve to an RPGItem are skipped.
	 */
	public void calculateStats(PlayerData data) {
		calculateStat(data, mRing);
		calculateStat(data, mTrinket);
		calculateStat(data, mGem);
		calculateStat(data, mCharm);
	}
	private void calculateStat(PlayerData data, ItemStack item) {
		if (item != null) {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null) {
				rpgItem.equipItem(item, data, RPGEquipSlot.ACCESSORY);
			}
		}
	}

	public void openMenu(Player player, PlayerData data) {
		// 45 slots make five rows of nine, and slot index = row * 9 + column, which the slot
		// numbers below follow.
		MenuPage page = new MenuPage(player, "Accessory Slots", 45);
		ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		// A name made only of a color code shows as blank, so the filler panes have no visible
		// title.
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		MenuItem fillerItem = new MenuItem(filler);
		Boolean[][] diagram = {
				{true, true, true, true, true, true, true, true, true,},
				{true, true, true, true, true, true, true, true, true,},
				{true, true, true, true, true, true, true, true, true,},
				{true, true, true, true, true, true, true, true, true,},
				{true, true, true, true, true, true, true, true, true,}
		};
		// Gray panes fill every slot first; the black diagram below then overwrites the outer
		// border, leaving a 3 by 7 gray interior.
		page.setMenuElementDiagram(fillerItem, diagram);
		
		ItemStack filler1 = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta1 = filler1.getItemMeta();
		fillerMeta1.setDisplayName("" + ChatColor.RED);
		filler1.setItemMeta(fillerMeta1);
		MenuItem fillerItem1 = new MenuItem(filler1);
		Boolean[][] diagram1 = {
				{true, true, true, true, true, true, true, true, true,},
				{true, false,false,false,false,false,false,false, true,},
				{true, false,false,false,false,false,false,false, true,},
				{true, false,false,false,false,false,false,false, true,},
				{true, true, true, true, true, true, true, true, true,},
		};
		page.setMenuElementDiagram(fillerItem1, diagram1);
		
		// Read once when the menu opens, and the validators compare against this copy, so a level
		// gained while the menu is open is not seen until the menu is reopened.
		int level = data.mClassData.mLevel;
		// One list is reused for all four icons and cleared before the next icon's lore is built.
		List<String> lore = new ArrayList<String>();
		
		ItemStack trinketIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
		// An enchantment hidden by HIDE_ENCHANTS gives the pane the enchant glint without showing
		// an enchantment line.
		trinketIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta trinketMeta = trinketIcon.getItemMeta();
		trinketMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		trinketMeta.setDisplayName(Utils.getColor("#63c763") + "Trinket Accessory Slot");
		lore.addAll(Arrays.asList(
				Utils.getColor("#97e697") + "Place a Trinket Accessory item here,",
				Utils.getColor("#97e697") + "granting you additional stats.",
				""
		));
		for (String str : Utils.getSplitLore("Trinkets are a type of accessory you can acquire.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		trinketMeta.setLore(lore);
		trinketIcon.setItemMeta(trinketMeta);
		// The validator returns null to accept an item and otherwise returns the message to show;
		// it accepts a single RPGTrinket whose mLevel is at most the player's level. For a level
		// 10 player, a trinket with mLevel 12 is refused as too high, and a stack of two trinkets
		// with mLevel 10 is refused as too many.
		MenuSlot trinketSlot = new MenuSlot(trinketIcon, item -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null && rpgItem instanceof RPGTrinket) {
				if (rpgItem.mLevel > level) {
					return ChatColor.RED + "You are too low level to equip this Trinket!";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
				return null;
			} else {
				return ChatColor.RED + "This item is not a Trinket.";
			}
		}) {
			@Override
			public void update(ItemStack newItem) {
				mTrinket = newItem;
				data.calculateStats(true);
				player.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.0f, 2.0f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		// Pre-loads the slot with the currently equipped trinket so the menu shows it.
		trinketSlot.mSlotItem = mTrinket;
		trinketSlot.mGiveBack = false;
		// Slot 20 is row 2, column 2; together with 13, 24 and 31, the four accessory slots form a
		// diamond around the center slot 22.
		page.setMenuElement(trinketSlot, 20);
		
		lore.clear();
		
		ItemStack gemIcon = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
		gemIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta gemMeta = gemIcon.getItemMeta();
		gemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		gemMeta.setDisplayName(Utils.getColor("#6dc0e3") + "Gemstone Accessory Slot");
		lore.addAll(Arrays.asList(
				Utils.getColor("#a2e0fa") + "Place a Gemstone Accessory item here,",
				Utils.getColor("#a2e0fa") + "granting you additional stats.",
				""
		));
		for (String str : Utils.getSplitLore("Gemstones are a type of accessory you can acquire.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		gemMeta.setLore(lore);
		gemIcon.setItemMeta(gemMeta);
		MenuSlot gemSlot = new MenuSlot(gemIcon, item -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			// This slot accepts only RPGBracelet items, with the same level and single-item rules
			// as the trinket slot.
			if (rpgItem instanceof RPGBracelet) {
				if (rpgItem.mLevel > level) {
					return ChatColor.RED + "You are too low level to equip this Gemstone!";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
				return null;
			} else {
				return ChatColor.RED + "This item is not a Gemstone.";
			}
		}) {
			@Override
			public void update(ItemStack newItem) {
				// Writes mGem and recalculates stats; each slot plays its own sound before the
				// shared ender eye sound.
				mGem = newItem;
				data.calculateStats(true);
				player.playSound(player.getLocation(), Sound.BLOCK_END_PORTAL_FRAME_FILL, 1.0f, 1.5f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		gemSlot.mSlotItem = mGem;
		gemSlot.mGiveBack = false;
		// Slot 13 is row 1, column 4, directly above the center.
		page.setMenuElement(gemSlot, 13);
		
		lore.clear();
		
		ItemStack ringIcon = new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
		ringIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta ringMeta = ringIcon.getItemMeta();
		ringMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		ringMeta.setDisplayName(Utils.getColor("#a566cc") + "Ring Accessory Slot");
		lore.addAll(Arrays.asList(
				Utils.getColor("#cca8e3") + "Place a Ring Accessory item here,",
				Utils.getColor("#cca8e3") + "granting you additional stats.",
				""
		));
		for (String str : Utils.getSplitLore("Rings are a type of accessory you can acquire.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		ringMeta.setLore(lore);
		ringIcon.setItemMeta(ringMeta);
		MenuSlot ringSlot = new MenuSlot(ringIcon, item -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			// Only RPGRing items pass this slot's check.
			if (rpgItem instanceof RPGRing) {
				if (rpgItem.mLevel > level) {
					return ChatColor.RED + "You are too low level to equip this Ring!";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
				return null;
			} else {
				return ChatColor.RED + "This item is not a Ring.";
			}
		}) {
			@Override
			public void update(ItemStack newItem) {
				mRing = newItem;
				data.calculateStats(true);
				player.playSound(player.getLocation(), Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.0f, 1.75f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		ringSlot.mSlotItem = mRing;
		ringSlot.mGiveBack = false;
		// Slot 24 is row 2, column 6, to the right of the center.
		page.setMenuElement(ringSlot, 24);
		
		lore.clear();
		
		ItemStack charmIcon = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
		charmIcon.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
		ItemMeta charmMeta = charmIcon.getItemMeta();
		charmMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		charmMeta.setDisplayName(Utils.getColor("#fad850") + "Charm Accessory Slot");
		lore.addAll(Arrays.asList(
				Utils.getColor("#fffeab") + "Place a Charm Accessory item here,",
				Utils.getColor("#fffeab") + "granting you additional stats.",
				""
		));
		for (String str : Utils.getSplitLore("Charms are a type of accessory you can acquire.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		for (String str : Utils.getSplitLore("Accessories are items that grant you unique stats not typically found on other equipment types.", 24)) {
			lore.add(ChatColor.GRAY + str);
		}
		charmMeta.setLore(lore);
		charmIcon.setItemMeta(charmMeta);
		MenuSlot charmSlot = new MenuSlot(charmIcon, item -> {
			RPGItem rpgItem = Utils.getRPGItem(item);
			// Only RPGNecklace items pass this slot's check.
			if (rpgItem instanceof RPGNecklace) {
				if (rpgItem.mLevel > level) {
					return ChatColor.RED + "You are too low level to equip this Charm!";
				} else if (item.getAmount() > 1) {
					return ChatColor.RED + "You can only put 1 of this item in the slot!";
				}
				return null;
			} else {
				return ChatColor.RED + "This item is not a Charm.";
			}
		}) {
			@Override
			public void update(ItemStack newItem) {
				mCharm = newItem;
				data.calculateStats(true);
				player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1.0f, 1.25f);
				player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
			}
		};
		charmSlot.mSlotItem = mCharm;
		charmSlot.mGiveBack = false;
		// Slot 31 is row 3, column 4, directly below the center.
		page.setMenuElement(charmSlot, 31);

		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Exit reopens the character menu instead of just closing the inventory.
				CharacterMenu.openCharacterMenu(data.mPlugin, player);
			}
		});
		// On this 45-slot page, size - 5 is slot 40, the middle of the bottom border row.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		
		player.playSound(player.getLocation(), Sound.ENTITY_HORSE_ARMOR, 1.0f, 1.35f);
		player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.15f);
		player.playSound(player.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.0f, 1.0f);
		page.updateElements();
		page.displayMenu();
	}
}
