/*
 * Holds one player's game option values, groups them into four menu categories and draws them as a
 * clickable chest menu. The constructor gives every option its default and selects the first
 * category. deserialize then overwrites values from saved JSON, and serialize writes them back out
 * category by category. openOptionsMenu builds a 54-slot page with category buttons from slot 11
 * and the selected category's options from slot 29. Each click changes mOptions or mCategory and
 * calls openOptionsMenu again, so the page is always rebuilt from the current state, which the
 * click handlers share through this object.
 */
package me.Ralvimex.player.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.entities.DamageTagVisibility;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.BorderedMenuPage;
import me.Ralvimex.utils.menus.MenuElement;
import me.Ralvimex.utils.menus.MenuItem;

import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerOptions {
	/**
	 * Current value per option, an Integer, Boolean or DamageTagVisibility matching the option's
	 * default; that type decides how the value is shown, changed by clicks and saved.
	 */
	private final Map<RPGOption, Object> mOptions = new HashMap<>();
	/**
	 * Gives the order of the category buttons and the order in which serialize walks the options.
	 */
	private final List<OptionCategory> mCategories = new ArrayList<>();
	private final Player mPlayer;
	/**
	 * Category whose options fill the lower part of the menu; it lives on this object, so the
	 * choice survives reopening the menu.
	 */
	private OptionCategory mCategory;
	
	public PlayerOptions(Player owner) {
		mPlayer = owner;
		
		/* Create the option categories
		 * 
		 * [ Effects     ]
		 * Particle Settings:
		 * - Global Particle Multiplier (0 - 100)%
		 * - Own Particles (0 - 100)%
		 * - Player's Particles (0 - 100)%
		 * - Non-Player's Particles (0 - 100)%
		 * - Ambient Particles (0 - 100)%
		 * 
		 * Damage Tag Visibility:
		 * - Own
		 * - Players
		 * - Entities
		 * 
		 * [ Combat    ]
		 * - Dash out of Combat
		 * - Low Health Glow
		 * - Ability Sneak Cast
		 * 
		 * [ Music     ]
		 * - Now Playing
		 * - Combat Music
		 * 
		 * [ Other     ]
		 * - Auto-track Quests
		 * - Double Drop Weapon
		 * - Level-up Title
		 * - Zone Alert
		 * - Sheathe Weapons
		 */
		
		mCategories.add(new OptionCategory("Effects",
			"Manages various particle and combat effects settings.",
			(Player player) -> new ItemStack(Material.NETHER_STAR),
			RPGOption.PARTICLE_GLOBAL, RPGOption.PARTICLE_SELF, RPGOption.PARTICLE_PLAYERS,
			RPGOption.PARTICLE_NON_PLAYERS, RPGOption.PARTICLE_AMBIENT,
			RPGOption.DAMAGE_TAGS_SELF, RPGOption.DAMAGE_TAGS_PLAYERS, RPGOption.DAMAGE_TAGS_ENTITIES));
		
		mCategories.add(new OptionCategory("Combat",
			"Manages combat-related settings.",
			(Player player) -> new ItemStack(Material.IRON_SWORD),
			RPGOption.DASH_OUT_OF_COMBAT, RPGOption.LOW_HEALTH_GLOW, RPGOption.SNEAK_CAST));
		
		mCategories.add(new OptionCategory("Music",
			"Manages music-related settings.",
			(Player player) -> new ItemStack(Material.JUKEBOX),
			RPGOption.MUSIC_NOW_PLAYING, RPGOption.COMBAT_MUSIC));
		
		mCategories.add(new OptionCategory("Other", 
			"Manages other/miscellaneous settings.",
			(Player player) -> new ItemStack(Material.NAME_TAG),
			RPGOption.AUTOTRACK_QUESTS, RPGOption.DOUBLE_DROP_WEAPON, RPGOption.LEVEL_UP_TITLE,
			RPGOption.ZONE_ALERT, RPGOption.SHEATHE_WEAPONS));
		
		// The menu opens on "Effects" until another category button is clicked.
		mCategory = mCategories.get(0);
		
		// Seeds one entry per RPGOption constant with its default, so the menu and serialize find
		// a value before any saved data is loaded.
		for (RPGOption option : RPGOption.values()) {
			mOptions.put(option, option.getDefaultValue());
		}
		
		owner.getWorld().getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS);
	}
	
	public Object getOptionValue(RPGOption option) {
		return mOptions.get(option);
	}
	
	public void openOptionsMenu(final SkillMenu.OnBack onBack) {
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		// The display name is only a colour code, so the filler panes show no visible name.
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		
		BorderedMenuPage page = new BorderedMenuPage(mPlayer, "Game Options Menu", 54, filler);
		// Places the filler through a three-row mask in which only the middle seven cells of the
		// third row are set.
		page.setMenuElementDiagram(
			new MenuElement(filler),
			new Boolean[][] {
				{false, false, false, false, false, false, false, false, false},
				{false, false, false, false, false, false, false, false, false},
				{false, true, true, true, true, true, true, true, false}	
			}
		);
		// Category buttons take consecutive slots, so the four categories fill slots 11 to 14.
		int slot = 11;
		for (final OptionCategory category : mCategories) {
			// Overrides update so the button's look comes from mCategory at the moment the page
			// updates its elements.
			MenuItem categoryItem = new MenuItem(category.constructItem(mPlayer)) {
				public void update() {
					List<String> lore = new ArrayList<>();
					
					if (mCategory != null &&
						    mCategory.getName().equalsIgnoreCase(category.getName())) {
						// The selected category gets an enchantment glint; HIDE_ENCHANTS below
						// keeps the enchantment line out of its tooltip.
						mIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
					}
					
					mIcon.editMeta((meta) -> {
						meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
						meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
						meta.setDisplayName(net.md_5.bungee.api.ChatColor.of("#ff7a00") + category.getName() + " Settings");
						
						for (String str : Utils.getSplitLore(category.getDescription(), 25)) {
							lore.add(net.md_5.bungee.api.ChatColor.WHITE + str);
						}
						
						lore.add("");
						
						if (mCategory != null &&
							    mCategory.getName().equalsIgnoreCase(category.getName())) {
							lore.add(net.md_5.bungee.api.ChatColor.GREEN + "Selected");
						} else {
							lore.add(net.md_5.bungee.api.ChatColor.YELLOW + "Click to select");
						}
						
						meta.setLore(lore);
					});
				}};
			
			categoryItem.setAction(new CodeSnip() {
				public void run() {
					// Clicking the category that is already selected does nothing: no sound and no
					// redraw.
					if (mCategory.getName().equalsIgnoreCase(category.getName())) return;
					
					mCategory = category;
					
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1.f, 1.5f);
					mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.f, 0.85f);
					
					// Rebuilding the whole page is how the new highlight and the new option list
					// appear.
					openOptionsMenu(onBack);
				}
			});
			
			page.setMenuElement(categoryItem, slot);
			
			++slot;
		}
		
		List<String> lore = new ArrayList<>();
		// Option buttons start at slot 29, two rows below the category buttons.
		slot = 29;
		for (final RPGOption option : mCategory.getOptions()) {
			// Skips any option that has no entry in the map.
			if (!mOptions.containsKey(option)) continue;
			
			// The list is reused for every option, so it is emptied first to keep earlier lines
			// from carrying over.
			lore.clear();
			
			ItemStack icon = option.getIcon(mPlayer);
			ItemMeta meta = icon.getItemMeta();
			
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE);
			meta.setDisplayName(net.md_5.bungee.api.ChatColor.YELLOW + option.getName());
			Object value = mOptions.get(option);
			
			// The value's runtime type picks the status line, and integers are shown as
			// percentages.
			if (value instanceof Integer) {
				lore.add(net.md_5.bungee.api.ChatColor.of("#fff48c") + "Current Value: " + net.md_5.bungee.api.ChatColor.WHITE + value + "%");
			} else if (value instanceof Boolean) {
				lore.add(net.md_5.bungee.api.ChatColor.of("#fff48c") + "Toggled: " + net.md_5.bungee.api.ChatColor.WHITE + value);
			} else if (value instanceof DamageTagVisibility damageTagVisibility) {
				lore.add(net.md_5.bungee.api.ChatColor.of("#fff48c") + "Setting: " + net.md_5.bungee.api.ChatColor.WHITE + damageTagVisibility.getName());
			}
			
			lore.add("");
			
			for (String loreStr : Utils.getSplitLore(option.getDescription(), 25)) {
				lore.add(net.md_5.bungee.api.ChatColor.WHITE + loreStr);
			}
			
			lore.add("");
			
			if (value instanceof Integer) {
				lore.add(net.md_5.bungee.api.ChatColor.GRAY + "Left/Right Click to add/subtract 1.");
				lore.add(net.md_5.bungee.api.ChatColor.GRAY + "Shift-Left/Right Click to add/subtract 10.");
			} else if (value instanceof Boolean) {
				lore.add(net.md_5.bungee.api.ChatColor.GRAY + "Click to toggle on/off");
			} else if (value instanceof DamageTagVisibility) {
				lore.add(net.md_5.bungee.api.ChatColor.GRAY + "Left/Right Click to cycle forward/backward");
				lore.add(net.md_5.bungee.api.ChatColor.GRAY + "through the options.");
			}
			
			meta.setLore(lore);
			
			icon.setItemMeta(meta);
			
			MenuItem menuItem = new MenuItem(icon);
			menuItem.setAction(new CodeSnip() {
				// value was read when this page was built; because every click reopens the menu,
				// it still matches mOptions when the click arrives.
				public void run(ClickType click) {
					if (value instanceof Integer) {
						Integer integer = (Integer) value;
						
						// Other click types leave the number unchanged, but it is still stored and
						// the page is still redrawn.
						if (click == ClickType.LEFT) ++integer;
						else if (click == ClickType.RIGHT) --integer;
						else if (click == ClickType.SHIFT_LEFT) integer += 10;
						else if (click == ClickType.SHIFT_RIGHT) integer -= 10;
						
						// Clamps to 0 to 100; for example, 95 with Shift-Left gives 105 and 100 is
						// stored, while 3 with Shift-Right gives -7 and 0 is stored.
						if (integer < 0) {
							integer = 0;
						} else if (integer > 100) {
							integer = 100;
						}
						
						mOptions.put(option, integer);
					} else if (value instanceof Boolean) {
						Boolean bool = (Boolean) value;
						// Any click type toggles the value.
						mOptions.put(option, !bool);
					} else if (value instanceof DamageTagVisibility) {
						DamageTagVisibility visibility = (DamageTagVisibility) value;
						DamageTagVisibility newVisibility = visibility;
						
						// Left clicks, shift-left included, step forward through VISIBLE, OPAQUE,
						// INVISIBLE and back to VISIBLE; every other click type steps backward.
						if (click.isLeftClick()) {
							switch (visibility) {
							case VISIBLE -> {newVisibility = DamageTagVisibility.OPAQUE;}
							case OPAQUE -> {newVisibility = DamageTagVisibility.INVISIBLE;}
							case INVISIBLE -> {newVisibility = DamageTagVisibility.VISIBLE;}
							}
						} else {
							switch (visibility) {
							case VISIBLE -> {newVisibility = DamageTagVisibility.INVISIBLE;}
							case OPAQUE -> {newVisibility = DamageTagVisibility.VISIBLE;}
							case INVISIBLE -> {newVisibility = DamageTagVisibility.OPAQUE;}
							}
						}
						
						mOptions.put(option, newVisibility);
					}
					mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1.f, 2.f);
					
					openOptionsMenu(onBack);
				}
			});
			
			page.setMenuElement(menuItem, slot++);
			
			// When the helper's second coordinate for the next slot is 7, the index jumps four
			// slots; with 9-wide rows, 34 becomes 38, the second column of the next row.
			int[] invCoords = Utils.getInventoryCoords(slot);
			
			if (invCoords[1] == 7) {
				slot += 4;
			}
		}
		
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			public void run() {
				// With no back callback, the Exit button just closes the inventory.
				if (onBack != null) {
					onBack.onBack();
				} else {
					mPlayer.closeInventory();
				}
			}
		});
		// On this 54-slot page the index is 49, the middle of the bottom row.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		
		// Elements are updated before display so the category buttons run their update styling.
		page.updateElements();
		page.displayMenu();
	}
	
	public void deserialize(JsonObject json) {
		// Only keys that resolve to an option are read; unknown keys are skipped, and options
		// missing from the JSON keep their current value.
		for (Map.Entry<String, JsonElement> entrySet : json.entrySet()) {
			String jsonName = entrySet.getKey();
			RPGOption option = RPGOption.getOption(jsonName);
			
			if (option != null) {
				// The option's default type, not the JSON, decides how the element is parsed;
				// integers are stored as given, without the 0 to 100 clamp used by the click
				// handler.
				if (option.getDefaultValue() instanceof Integer) {
					mOptions.put(option, (Integer) entrySet.getValue().getAsInt());
				} else if (option.getDefaultValue() instanceof Boolean) {
					mOptions.put(option, (Boolean) entrySet.getValue().getAsBoolean());
				} else if (option.getDefaultValue() instanceof DamageTagVisibility) {
					// valueOf throws IllegalArgumentException for a string that is not a constant
					// name.
					DamageTagVisibility visibility = DamageTagVisibility.valueOf(entrySet.getValue().getAsString());
					mOptions.put(option, visibility);
				}
			}
		}
	}
	
	public JsonObject serialize() {
		JsonObject json = new JsonObject();
		
		// Only options listed in a category are written, each under the key returned by getJson.
		for (OptionCategory category : mCategories) {
			for (RPGOption option : category.getOptions()) {
				// Integer defaults are Numbers, so they take this branch.
				if (option.getDefaultValue() instanceof Number) {
					json.addProperty(option.getJson(), (Number) mOptions.get(option));
				} else if (option.getDefaultValue() instanceof Boolean) {
					json.addProperty(option.getJson(), (Boolean) mOptions.get(option));
				} else if (option.getDefaultValue() instanceof DamageTagVisibility) {
					// Stored as the enum's string form, which deserialize reads back through
					// valueOf.
					json.addProperty(option.getJson(), mOptions.get(option).toString());
				}
			}
		}
		
		return json;
	}
}
