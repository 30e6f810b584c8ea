/*
 * Builds chest-inventory menus for one player: a character picker that lists the player's saved
 * characters, and a class picker used to create a new one. openCharacterMenu saves the player's
 * data first and builds its page only inside the saveData callback. From that page a left click
 * loads a character, a right click asks to delete it, and a create slot opens openClassMenu.
 * openClassMenu rebuilds its whole page after every click, reading the chosen class from mClass
 * and the open info tab from mInfoCategory. Both fields live on this instance, so every click
 * callback sees and changes the same state. Confirming a class appends a new ClassData to the
 * player's list and returns to openCharacterMenu, which calls saveData again before it draws.
 */
package me.Ralvimex.classes;

import com.playmonumenta.scriptedquests.Plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.player.ClassData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeBooster;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class ClassMenu {
	private final Core mPlugin;
	private final Player mPlayer;
	/**
	 * Class picked in the class menu. Null means nothing is picked yet, which disables confirm and
	 * the info tabs and grays out the info area. The create-character button resets it to null.
	 */
	private ClassType mClass;
	
	interface OnClassSelect {
		void onSelect(ClassType type);
	}
	
	enum ClassInfoCategory {
		ATTRIBUTES, WEAPONS, WEIGHT
	}
	
	/**
	 * Info tab shown under the class icons. It is kept across redraws and is not reset when mClass
	 * is cleared, so a later creation in the same instance opens on the last tab used.
	 */
	private ClassInfoCategory mInfoCategory = ClassInfoCategory.WEAPONS;
	
	public ClassMenu(Core plugin, Player player) {
		mPlugin = plugin;
		mPlayer = player;
	}
	
	/**
	 * Shows the character picker. If the player's data is loading it returns with no message, and
	 * if it is saving it returns with a warning. Otherwise it passes the page-building code to
	 * saveData as a callback. The delete, options and class-menu exit paths all come back here, so
	 * each return to this menu triggers another save.
	 */
	public void openCharacterMenu() {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		
		if (data.mLoading) {
			return;
		}
		
		if (data.mSaving) {
			FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.RED + "Your data is still saving! Please wait...");
			return;
		}
		
		data.saveData(() -> {
			MenuPage page = new MenuPage(mPlayer, "Select a Character", 27);
			ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
			ItemMeta fillerMeta = filler.getItemMeta();
			fillerMeta.setDisplayName("" + org.bukkit.ChatColor.RED);
			filler.setItemMeta(fillerMeta);
			
			// The border fills the 3x9 grid except the middle row's columns 1 to 7. That leaves
			// slots 10 to 16 open for character icons and the create button.
			page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {
				{ true, true, true, true, true, true, true, true, true },
				{ true, false, false, false, false, false, false, false, true },
				{ true, true, true, true, true, true, true, true, true }
			});
			
			// Slot 10 is the first open slot. Each saved character takes the next one in list
			// order.
			int slot = 10;
			
			// One lore list is reused for every icon and is cleared before each one is filled.
			List<String> lore = new ArrayList<>();
			for (ClassData classData : data.mClasses) {
				ClassType cl = classData.mClass;
				ItemStack item = new ItemStack(cl.getIcon());
				ItemMeta meta = item.getItemMeta();
				
				meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
				meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
				meta.setUnbreakable(true);
				
				meta.setDisplayName(Utils.getColor("#fcb103") + "" + ChatColor.BOLD + "Select " + cl.getName());
				
				lore.clear();
				lore.add(Utils.getColor("#43d8fa") + "Level: " + Utils.getColor("#00a8d6") + classData.mLevel);
				
				// Index 3 is read as days, 2 as hours, 1 as minutes and 0 as seconds. Zero days,
				// hours or minutes are left out, but seconds are always shown. For example 0 days,
				// 2 hours, 0 minutes and 5 seconds gives "Time Played: 2 Hours, 5 Seconds",
				// because each part starts with a space and the parts are joined with ",".
				long[] times = Utils.convertTicksIntoTime(classData.mPlayTime);
				long days = times[3];
				long hours = times[2];
				long minutes = times[1];
				long seconds = times[0];
				
				String message = "Time Played:";
				
				List<String> toJoin = new ArrayList<>();
				if (days > 0) {
					toJoin.add(" " + days + " Days");
				}
				if (hours > 0) {
					toJoin.add(" " + hours + " Hours");
				}
				if (minutes > 0) {
					toJoin.add(" " + minutes + " Minutes");
				}
				
				toJoin.add(" " + seconds + " Seconds");
				
				message += String.join(",", toJoin);
				lore.add(Utils.getColor("#ffea00") + message);
				
				lore.add("");
				lore.add(ChatColor.GREEN + "Left Click to select this character");
				lore.add(ChatColor.RED + "Right Click to delete this character");
				
				meta.setLore(lore);
				item.setItemMeta(meta);
				
				MenuItem menuItem = new MenuItem(item);
				menuItem.setAction(new CodeSnip() {
					@Override
					public void run(ClickType type) {
						if (type == ClickType.LEFT || type == ClickType.SHIFT_LEFT) {
							// The lambda that resets music, panning, game mode and zone
							// registration is handed to loadData. Recalculating stats and closing
							// the inventory happen only when loadData returns true; on false the
							// menu stays open.
							if (classData.loadData(data, () -> {
								data.mMusic.clearMusic();
								
								mPlugin.mPanning.removePlayer(mPlayer);
								
								mPlayer.setGameMode(GameMode.ADVENTURE);
								
								Plugin.getInstance().mZoneManager.unregisterPlayer(mPlayer);
								
								mPlayer.sendTitle(" ", " ", 0, 1, 0);
								FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.GRAY + "Selected " + Utils.getColor("#fcb103") + cl.getName());
								mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.75f);
								
								data.updateNameTag();
							})) {
								data.calculateStats(true);
								mPlayer.closeInventory();
							}
						} else if (type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT) {
							// The active character is matched by mId and cannot be deleted. The
							// check only applies when a character is loaded at all.
							if (data.mClassData != null && data.mClassData.mId == classData.mId) {
								FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.RED + "You are currently playing that character!");
								return;
							}
							
							// On yes the character is removed and the data saved, and the menu is
							// reopened with a confirmation inside the save callback. On no the
							// menu is simply reopened.
							Utils.openYesNoMenu(mPlayer, "Delete this character?", item, () -> {
								data.mClasses.remove(classData);
								
								data.saveData(() -> {
									openCharacterMenu();
									FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.GREEN + "Character successfully deleted.");
								});
							}, () -> {
								openCharacterMenu();
							});
						}
					}
				});
				
				page.setMenuElement(menuItem, slot);
				slot++;
			}
			
			// The create button goes in the first free slot, but only while one of slots 10 to 16
			// is still free. With 3 characters slot ends at 13 and the button lands there; with 7
			// it reaches 17 and no button is shown.
			if (slot < 17) {
				ItemStack newClass = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
				newClass.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1);
				ItemMeta newMeta = newClass.getItemMeta();
				newMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
				newMeta.setDisplayName(ChatColor.GREEN + "[+] Create A New Character");
				newClass.setItemMeta(newMeta);
				MenuItem menuItem = new MenuItem(newClass);
				menuItem.setAction(new CodeSnip() {
					@Override
					public void run() {
						// Clears any earlier pick so the class menu opens with nothing selected.
						mClass = null;
						openClassMenu();
					}
				});
				page.setMenuElement(menuItem, slot);
			}
			
			ItemStack optionsIcon = new ItemStack(Material.NAME_TAG);
			ItemMeta optionsMeta = optionsIcon.getItemMeta();
			optionsMeta.setDisplayName(Utils.getColor("#5aff36") + "Game Options");
			lore.clear();
			for (String str : Utils.getSplitLore("Tune and toggle on/off your Game Options here.", 24)) {
				lore.add(org.bukkit.ChatColor.WHITE + str);
			}
			lore.add("");
			for (String str : Utils.getSplitLore("Game Options allow you to fine-tune different parts of your game to improve your quality of life. From particle density to useful additions such as low-health glowing.", 24)) {
				lore.add(org.bukkit.ChatColor.GRAY + str);
			}
			optionsMeta.setLore(lore);
			optionsIcon.setItemMeta(optionsMeta);
			MenuItem optionsItem = new MenuItem(optionsIcon);
			optionsItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					data.mOptions.openOptionsMenu(() -> {
						openCharacterMenu();
					});
				}
			});
			// Slots 6 and 7 lie in the top border row, so these buttons replace filler panes.
			page.setMenuElement(optionsItem, 7);

			ItemStack serverIcon = new ItemStack(Material.COMMAND_BLOCK);
			ItemMeta serverMeta = serverIcon.getItemMeta();
			serverMeta.setDisplayName(Utils.getColor("#9ce4ff") + "Available Servers");
			lore.clear();
			for (String str : Utils.getSplitLore("View and switch to different Servers here.", 24)) {
				lore.add(org.bukkit.ChatColor.WHITE + str);
			}
			lore.add("");
			for (String str : Utils.getSplitLore("Each Server is independent of one another in terms of population and server performance. Always be sure that you're on a server that is running smoothly, and has your friends on it!", 24)) {
				lore.add(org.bukkit.ChatColor.GRAY + str);
			}
			serverMeta.setLore(lore);
			serverIcon.setItemMeta(serverMeta);
			MenuItem serverItem = new MenuItem(serverIcon);
			serverItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					data.mOptions.openOptionsMenu(() -> {
						openCharacterMenu();
					});
				}
			});
			page.setMenuElement(serverItem, 6);
			
			page.displayMenu();
		});
	}
	
	/**
	 * Redraws the class picker from mClass and mInfoCategory. Every click handler that changes
	 * either field calls this again, so the page always matches the state.
	 */
	public void openClassMenu() {
		// The title shows the picked class name, or a prompt while mClass is null.
		String select = mClass == null ? "Select A Class" : "Selected Class - " + mClass.getName();
		MenuPage page = new MenuPage(mPlayer, select, 54);
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName("" + org.bukkit.ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		
		// The border leaves row 1 open (slots 10 to 16) for class icons and confirm. It also
		// leaves the inner slots of rows 3 and 4 open (28 to 34 and 37 to 43) for the tab buttons
		// and info items.
		page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {
			{ true, true, true, true, true, true, true, true, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, true, true, true, true, true, true, true, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, false, false, false, false, false, false, false, true },
			{ true, true, true, true, true, true, true, true, true }
		});
		
		int slot = 10;
		
		List<String> lore = new ArrayList<>();
		for (ClassType classType : ClassType.values()) {
			ItemStack item = new ItemStack(classType.getIcon());
			// An enchantment added with HIDE_ENCHANTS below gives the picked class a glint without
			// showing an enchantment line.
			if (mClass == classType) {
				item.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
			}
			
			ItemMeta meta = item.getItemMeta();
			
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
			meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setUnbreakable(true);
			
			meta.setDisplayName(Utils.getColor("#fcb103") + "" + ChatColor.BOLD + classType.getName());
			lore.clear();
			lore.add(ChatColor.GRAY + classType.getTypeDescription());
			lore.add(Utils.getColor("#ffdd00") + "Weapon Proficiencies: ");
			StringBuilder strWeapons = new StringBuilder();
			List<WeaponType> weapons = classType.getWeapons();
			// A comma goes after every entry but the last. For example weapons named Sword and Bow
			// give "Swords, Bows".
			for (int i = 0; i < weapons.size(); i++) {
				WeaponType weapon = weapons.get(i);
				
				strWeapons.append(weapon.getName()).append("s");
				if (i + 1 < weapons.size()) {
					strWeapons.append(", ");
				}
			}
			lore.add(Utils.getColor("#ffec78") + "  " + strWeapons);
			lore.add(Utils.getColor("#ffdd00") + "Armor Proficiencies: ");
			StringBuilder strArmor = new StringBuilder();
			RPGEquipment.ArmorType[] armorTypes = classType.getWearableArmorTypes();
			// Uses the same comma rule as the weapon list, but adds " Armor" to each name instead
			// of an "s".
			for (int i = 0; i < armorTypes.length; i++) {
				RPGEquipment.ArmorType armor = armorTypes[i];
				
				strArmor.append(armor.getArmorName() + " Armor");
				if (i + 1 < armorTypes.length) {
					strArmor.append(", ");
				}
			}
			lore.add(Utils.getColor("#ffec78") + "  " + strArmor);
			lore.add("");
			// Wraps the description at width 25, one lore line per chunk.
			for (String str : Utils.getSplitLore(classType.getDescription(), 25)) {
				lore.add(Utils.getColor("#47c2ff") + str);
			}
			lore.add("");
			if (mClass == classType) {
				lore.add(ChatColor.GREEN + "Selected!");
			} else {
				lore.add(ChatColor.GOLD + "Click to select " + classType.getName());
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// Clicking the class already picked does nothing: no sound and no redraw.
					if (classType == mClass) {
						return;
					}
					
					Location loc = mPlayer.getLocation();
					mPlayer.playSound(loc, Sound.UI_BUTTON_CLICK, 1.0f, 0.85f);
					
					// mClass is set before the redraw below so the new page shows the pick. The
					// switch only adds sounds.
					mClass = classType;
					
					// On class selected
					switch (classType) {
						case WARRIOR:
							mPlayer.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
							mPlayer.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.75f);
							// The second sound burst runs 6 ticks later and reads the player's
							// location again at that time.
							Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
								Location l = mPlayer.getLocation();
								mPlayer.playSound(l, Sound.ENTITY_IRON_GOLEM_DEATH, 1.0f, 0.8f);
								mPlayer.playSound(l, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.0f, 0.85f);
								mPlayer.playSound(l, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.0f);
							}, 6);
							break;
						case RANGER:
							// Runs on the first tick and then every tick, raising t each run. On
							// the fifth run (t == 5) it adds the finishing sounds and cancels, so
							// five arrow sounds play across five ticks.
							new BukkitRunnable() {
								int t = 0;
								@Override
								public void run() {
									t++;
									Location loc = mPlayer.getLocation();
									mPlayer.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.4f);
									if (t >= 5) {
										mPlayer.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.1f);
										mPlayer.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.4f);
										mPlayer.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.0f, 1.35f);
										mPlayer.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 1.75f);
										this.cancel();
									}
								}
							}.runTaskTimer(mPlugin, 0, 1);
							break;
						case MAGE:
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.85f);
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.15f);
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.2f);
							break;
						case ROGUE:
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.15f);
							mPlayer.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.0f, 0.85f);
							mPlayer.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);
							Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
								Location l = mPlayer.getLocation();
								mPlayer.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.0f, 1.3f);
								mPlayer.playSound(l, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
								mPlayer.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
								mPlayer.playSound(l, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.2f);
								mPlayer.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1.0f, 2.0f);
							}, 6);
							break;
						case CLERIC:
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.4f);
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.5f);
							mPlayer.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2f);
							mPlayer.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
							break;
						default:
							break;
					
					}
					
					// Redraws with the new pick, which also moves the glint and the "Selected!"
					// lore.
					openClassMenu();
				}
			});
			page.setMenuElement(menuItem, slot);
				
			slot++;
		}
		
		// Yellow means nothing is picked yet; lime means confirm will work.
		ItemStack confirmIcon = new ItemStack(mClass == null ? Material.YELLOW_CONCRETE : Material.LIME_CONCRETE);
		ItemMeta confirmMeta = confirmIcon.getItemMeta();
		confirmMeta.setDisplayName(ChatColor.DARK_GREEN + "Confirm Class Selection");
		if (mClass == null) {
			confirmMeta.setLore(Arrays.asList(
				ChatColor.GOLD + "Please select a Class first.",
				ChatColor.GOLD + "Be sure to read its information",
				ChatColor.GOLD + "at the bottom."
			));
		}
		
		confirmIcon.setItemMeta(confirmMeta);
		
		MenuItem confirmItem = new MenuItem(confirmIcon);
		confirmItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Does nothing until a class is picked.
				if (mClass == null) {
					return;
				}
				
				// The new character's id is the list size before adding. With two characters the
				// new one gets id 2. It is not saved here; the openCharacterMenu call below saves
				// before drawing.
				ClassData classData = new ClassData(data.mClasses.size(), mClass);
				
				data.mClasses.add(classData);

				mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
				mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.15f);
				FormattedMessage.sendMessage(mPlayer, MessageFormat.CLASS, ChatColor.WHITE + "You have created a new " + Utils.getColor("#ffdd00") + mClass.getName() + "!");
				
				openCharacterMenu();
			}
		});
		
		page.setMenuElement(confirmItem, 16);
		
		ItemStack weaponIcon = new ItemStack(Material.DIAMOND_SWORD);
		// The glint marks the active tab. The same pattern is used for the attributes and weight
		// buttons.
		if (mInfoCategory == ClassInfoCategory.WEAPONS) {
			weaponIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta weaponMeta = weaponIcon.getItemMeta();
		weaponMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		weaponMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
		weaponMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		weaponMeta.setDisplayName(Utils.getColor("#ffdd00") + "Specialized Weapons");
		weaponMeta.setLore(Arrays.asList(
			Utils.getColor("#ffec78") + "Click to view the weapon types",
			Utils.getColor("#ffec78") + "this class specializes in.",
			"",
			ChatColor.GRAY + "Classes specialize in specific weapons,",
			ChatColor.GRAY + "allowing them to cast skill from those",
			ChatColor.GRAY + "weapons and use Weapon skills tied to",
			ChatColor.GRAY + "it."
		));
		weaponIcon.setItemMeta(weaponMeta);
		
		MenuItem weaponItem = new MenuItem(weaponIcon);
		weaponItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// setInfoCategory ignores this while no class is picked.
				setInfoCategory(ClassInfoCategory.WEAPONS);
			}
		});
		
		page.setMenuElement(weaponItem, 29);
		
		ItemStack attributeIcon = new ItemStack(Material.ENCHANTING_TABLE);
		if (mInfoCategory == ClassInfoCategory.ATTRIBUTES) {
			attributeIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta attributeMeta = attributeIcon.getItemMeta();
		attributeMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		attributeMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
		attributeMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		attributeMeta.setDisplayName(Utils.getColor("#ffdd00") + "Base Attribute Distribution");
		attributeMeta.setLore(Arrays.asList(
			Utils.getColor("#ffec78") + "Click to view the distribution",
			Utils.getColor("#ffec78") + "of your attributes that you will",
			Utils.getColor("#ffec78") + "gain as you level this class.",
			"",
			ChatColor.GRAY + "Each class gains different kinds of attributes",
			ChatColor.GRAY + "as they level based on the innate role and",
			ChatColor.GRAY + "needs of the class. However, you will gain",
			ChatColor.GRAY + "your own allocatable points to put into",
			ChatColor.GRAY + "attributes as you level."
		));
		attributeIcon.setItemMeta(attributeMeta);
		
		MenuItem attributeItem = new MenuItem(attributeIcon);
		attributeItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				setInfoCategory(ClassInfoCategory.ATTRIBUTES);
			}
		});
		
		page.setMenuElement(attributeItem, 31);
		
		ItemStack weightIcon = new ItemStack(Material.SADDLE);
		if (mInfoCategory == ClassInfoCategory.WEIGHT) {
			weightIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		}
		ItemMeta weightMeta = weightIcon.getItemMeta();
		weightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		weightMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
		weightMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		weightMeta.setDisplayName(Utils.getColor("#ffdd00") + "Weapon & Armor Weight");
		weightMeta.setLore(Arrays.asList(
			Utils.getColor("#ffec78") + "Click to view information about",
			Utils.getColor("#ffec78") + "this class's innate Weapon and",
			Utils.getColor("#ffec78") + "Armor Weight maximum.",
			"",
			ChatColor.GRAY + "A class's Weapon and Armor Weight is the",
			ChatColor.GRAY + "maximum amount of weight they can have",
			ChatColor.GRAY + "equipped before becoming penalized.",
			ChatColor.GRAY + "These numbers are built into the class",
			ChatColor.GRAY + "innately."
		));
		weightIcon.setItemMeta(weightMeta);
		
		MenuItem weightItem = new MenuItem(weightIcon);
		weightItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				setInfoCategory(ClassInfoCategory.WEIGHT);
			}
		});
		
		page.setMenuElement(weightItem, 33);
		
		// Info items are drawn only for a picked class. Otherwise gray panes are laid over the
		// inner slots of rows 3 and 4.
		if (mClass != null) {
			switch (mInfoCategory) {
				case WEAPONS:
					// Weapons start at slot 38 and skip one slot each time. Three weapons land in
					// 38, 40 and 42.
					slot = 38;
					
					for (WeaponType weapon : mClass.getWeapons()) {
						lore.clear();
						
						ItemStack item = new ItemStack(weapon.getIcon());
						ItemMeta meta = item.getItemMeta();
						
						meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
						meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
						meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
						
						meta.setDisplayName(Constants.WEAPON_ABILITY_MENU_COLOR + "Weapon Specialization - " + weapon.getName() + "s");
						lore.add(Utils.getColor("#b340ed") + mClass.getName() + " Specialization: " + Utils.getColor("#b76bff") + mClass.getSpecializationName(weapon));
						lore.add("");
						for (String str : Utils.getSplitLore(weapon.getDescription(), 25)) {
							lore.add(ChatColor.GRAY + str);
						}
						
						meta.setLore(lore);
						item.setItemMeta(meta);
						
						MenuItem menuItem = new MenuItem(item);
						
						page.setMenuElement(menuItem, slot);
						
						slot += 2;
					}
					
					break;
				case ATTRIBUTES:
					// Attributes fill slots 37 upward, one slot each, in enum order.
					slot = 37;
					
					for (AttributeStat attribute : AttributeStat.values()) {
						lore.clear();
						
						ItemStack item = new ItemStack(attribute.getIcon());
						// The stack size shows the distribution as a truncated percentage. For
						// example 0.25 gives 25 items and 0.333 gives 33.
						item.setAmount((int) (mClass.getAttributeDistribution(attribute) * 100.0));
						ItemMeta meta = item.getItemMeta();
						meta.setUnbreakable(true);
						
						meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
						meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
						
						meta.setDisplayName(attribute.getColor() + attribute.getSymbol() + " " + attribute.getName() + " Distribution");
						
						String boosters = "";
						
						AttributeBooster[] boosterArray = attribute.getBoosters();
						for (int i = 0; i < boosterArray.length; i++) {
							AttributeBooster booster = boosterArray[i];
							// Each word of the boosted stat's name gets the sub color added
							// separately. That way every word carries its color even if the wrap
							// below starts a new lore line with it, since those lines begin gray.
							String[] coloredStat = booster.mStatBoosted.getName().split(" ");
							String name = "";
							for (int j = 0; j < coloredStat.length; j++) {
								name += attribute.getSubColor() + coloredStat[j] + " ";
							}
							// The multiplier goes through Double.toString into BigDecimal so
							// trailing zeros can be stripped. 0.50 prints "0.5", and 10.0 becomes
							// 1E+1, which toPlainString prints as "10".
							boosters += attribute.getSubColor() + name + ChatColor.GRAY + "by " + attribute.getSubColor() + new BigDecimal(Double.toString(booster.mMultiplier)).stripTrailingZeros().toPlainString() + booster.mStatBoosted.getAddon();
							
							// Entries are separated by a gray ", ", and "and your " is added
							// before the last one. Three boosters read "A by x, B by y, and your C
							// by z"; a single booster gets no separator.
							if (i + 1 < boosterArray.length) {
								boosters += ChatColor.GRAY + ", ";
								
								if (i + 2 >= boosterArray.length) {
									boosters += "and your ";
								}
							}
						}
						
						// The sentence is wrapped at width 60, and every chunk starts gray.
						for (String str : Utils.getSplitLore("Increases your " + boosters + ChatColor.GRAY + " every point.", 60)) {
							lore.add(ChatColor.GRAY + str);
						}
						lore.add("");
						// Uses the same truncated percentage as the stack size.
						lore.add(" " + attribute.getColor() + (int) (mClass.getAttributeDistribution(attribute) * 100.0) + "%" + attribute.getSubColor() + " " + attribute.getName() + " Distribution");
						lore.add("");
						
						meta.setLore(lore);
						
						item.setItemMeta(meta);
						
						MenuItem menuItem = new MenuItem(item);
						
						page.setMenuElement(menuItem, slot);
						
						slot++;
					}
					
					break;
				case WEIGHT:
					// The weight tab always shows two fixed icons, weapon weight at 39 and armor
					// weight at 41, built from the class's maximums.
					ItemStack wepWeightIcon = new ItemStack(Material.IRON_SWORD);
					ItemMeta wepWeightMeta = wepWeightIcon.getItemMeta();
					wepWeightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
					wepWeightMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
					wepWeightMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
					wepWeightMeta.setDisplayName(Constants.WEIGHT_COLOR + "Weapon Weight [" + Constants.WEIGHT_COLOR_LIGHT + mClass.getMaxWeaponWeight() + " Capacity" + Constants.WEIGHT_COLOR + "]");
					wepWeightMeta.setLore(Arrays.asList(
						ChatColor.GRAY + mClass.getName() + "s can wield items in their",
						ChatColor.GRAY + "main-hands and off-hands that",
						ChatColor.GRAY + "equals up to " + Constants.WEIGHT_COLOR + mClass.getMaxWeaponWeight() + " Weapon Weight."
					));
					wepWeightIcon.setItemMeta(wepWeightMeta);
					MenuItem wepWeightItem = new MenuItem(wepWeightIcon);
					
					page.setMenuElement(wepWeightItem, 39);
					
					ItemStack armWeightIcon = new ItemStack(Material.IRON_CHESTPLATE);
					ItemMeta armWeightMeta = armWeightIcon.getItemMeta();
					armWeightMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
					armWeightMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
					armWeightMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
					armWeightMeta.setDisplayName(Constants.WEIGHT_COLOR + "Armor Weight [" + Constants.WEIGHT_COLOR_LIGHT + mClass.getMaxArmorWeight() + " Capacity" + Constants.WEIGHT_COLOR + "]");
					armWeightMeta.setLore(Arrays.asList(
						ChatColor.GRAY + mClass.getName() + "s can equip armor that",
						ChatColor.GRAY + "equals up to " + Constants.WEIGHT_COLOR + mClass.getMaxArmorWeight() + " Armor Weight."
					));
					armWeightIcon.setItemMeta(armWeightMeta);
					MenuItem armWeightItem = new MenuItem(armWeightIcon);
					
					page.setMenuElement(armWeightItem, 41);
					break;
			}
		} else {
			// Reuses the filler variables for a gray pane that marks the empty info area.
			filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
			fillerMeta = filler.getItemMeta();
			fillerMeta.setDisplayName("" + org.bukkit.ChatColor.RED);
			filler.setItemMeta(fillerMeta);
			
			page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][] {
				{ false, false, false, false, false, false, false, false, false },
				{ false, false, false, false, false, false, false, false, false },
				{ false, false, false, false, false, false, false, false, false },
				{ false, true, true, true, true, true, true, true, false },
				{ false, true, true, true, true, true, true, true, false },
				{ false, false, false, false, false, false, false, false, false }
			});
		}
		
		ItemStack backIcon = new ItemStack(Material.BARRIER);
		ItemMeta backMeta = backIcon.getItemMeta();
		backMeta.setDisplayName(ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);
		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				openCharacterMenu();
			}
		});
		
		// The slot is the inventory size minus 5. In this 54-slot page that is slot 49, the center
		// of the bottom row.
		page.setMenuElement(backItem, page.inv.getSize() - 5);
		
		page.displayMenu();
	}
	
	/**
	 * Switches the info tab and redraws, but only once a class is picked. Otherwise the click is
	 * ignored with no sound.
	 */
	private void setInfoCategory(ClassInfoCategory category) {
		if (mClass == null) {
			return;
		}
		
		mInfoCategory = category;
		
		mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
		
		openClassMenu();
	}
}
