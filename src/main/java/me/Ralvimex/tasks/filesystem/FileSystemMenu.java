/*
 * Builds inventory menus for browsing server folders and moving JSON files between disk and a
 * player's command block workstation. openFileList shows subfolders and .json files 28 to a page
 * inside a glass-pane border. Clicking a folder reopens the list on that folder. Left-clicking a
 * file exports it to the workstation, and right-clicking opens openFileEditor for it. When a save
 * name is given, the list also offers a button that writes the workstation contents as a new file
 * in the folder being shown. FileWorkstation does the actual reading and writing.
 */
package me.Ralvimex.tasks.filesystem;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FileSystemMenu {

	/**
	 * Shows a 5-row page with two actions for one file: slot 20 exports the file into the
	 * workstation, and slot 22 overwrites the file with the workstation contents. The workstation
	 * is refreshed first so that the lore built below shows the block's current command text.
	 */
	public static void openFileEditor(Core plugin, Player player, File file, FileWorkstation workstation) {
		MenuPage page = new MenuPage(player, "File Editor [" + file.getName() + "]", 45);

		workstation.refreshWorkstation();

		ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("" + ChatColor.RED);
		item.setItemMeta(meta);
		// The true cells form the outer ring of the 9x5 grid, so the panes frame a 7x3 empty
		// interior; slots 20 and 22 sit in its middle row.
		page.setMenuElementDiagram(new MenuItem(item),
				new Boolean[][] { { true, true, true, true, true, true, true, true, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, true, true, true, true, true, true, true, true } });

		// One lore list serves both buttons and is cleared before the second button is built.
		List<String> lore = new ArrayList<String>();

		item = new ItemStack(workstation.mWorkStation.getType());
		meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.GREEN + "Export to Workstation");
		lore.add(ChatColor.YELLOW + "Current Workstation Contents: ");
		for (String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30)) {
			lore.add(ChatColor.WHITE + str);
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		MenuItem menuItem = new MenuItem(item);
		menuItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// The reader is opened only to confirm that the file can still be opened; if that
				// fails, the player gets a message and exportFile is not called.
				try (FileReader reader = new FileReader(file)) {
					if (workstation != null) {
						workstation.exportFile(file);
					} else {
						player.sendMessage(
								ChatColor.RED + "You do not have a Workstation! /targetworkstation to create one.");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					player.sendMessage(ChatColor.RED
							+ "This file no longer exists... Please reload the menu page and report this to the admins");
				} catch (IOException e) {
					e.printStackTrace();
					player.sendMessage(ChatColor.RED
							+ "An IOException occurred. Please reload the menu page and report this to the admins");
				}
			}
		});
		page.setMenuElement(menuItem, 20);

		lore.clear();
		item = new ItemStack(Material.HOPPER);
		meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.GREEN + "Save File from Workstation");
		for (String str : Utils.getSplitLore(
				"Saves the file using the contents in your workstation. MAKE SURE YOU SAVE THE CORRECT FILE AND THE CORRECT CONTENTS. THIS CANNOT BE UNDONE.",
				25)) {
			lore.add(ChatColor.WHITE + str);
		}
		lore.add("");
		lore.add(ChatColor.YELLOW + "Current Workstation Contents:");
		for (String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30)) {
			lore.add(ChatColor.WHITE + str);
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		menuItem = new MenuItem(item);
		menuItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				// Overwrites this file with the workstation text; the lore warning is the only
				// confirmation step.
				workstation.saveFile(file);
			}
		});
		page.setMenuElement(menuItem, 22);

		page.displayMenu();
	}

	/**
	 * Lists the folder's subfolders and .json files, starting at position startingIndex of the
	 * filtered list. saveName is passed unchanged to every page and subfolder opened from here, so
	 * in save mode the save button follows the player while they navigate.
	 */
	public static void openFileList(Core plugin, Player player, File file, int startingIndex, String saveName) {
		File[] files = file.listFiles();
		List<File> filteredFiles = new ArrayList<File>();
		for (File f : files) {
			// Entries that are neither folders nor .json files are dropped before paging, so
			// indexes and page counts refer to filteredFiles and not to the raw listing.
			if (f.isDirectory() || f.getName().endsWith(".json")) {
				filteredFiles.add(f);
			}
		}
		MenuPage page = new MenuPage(player, "File Menu", 54);

		ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("" + ChatColor.RED);
		item.setItemMeta(meta);

		// The 6-row border leaves a 7x4 interior of 28 slots, which matches the page size used
		// below.
		page.setMenuElementDiagram(new MenuItem(item),
				new Boolean[][] { { true, true, true, true, true, true, true, true, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, false, false, false, false, false, false, false, true },
						{ true, true, true, true, true, true, true, true, true }, });
		JsonParser parser = new JsonParser();

		List<String> lore = new ArrayList<String>();

		// row starts at 1 to skip the top border row; index is the column among the 7 inner
		// columns.
		int row = 1;
		int index = 0;

		// 28 entries per page, laid out in the 7x4 inner area
		for (int i = startingIndex; i < startingIndex + 28 && i < filteredFiles.size(); i++) {
			lore.clear();
			File fileEntry = filteredFiles.get(i);

			if (fileEntry.isDirectory()) {
				item = new ItemStack(Material.BOOK);
			} else {
				item = new ItemStack(Material.MAP);
			}
			meta = item.getItemMeta();
			meta.setDisplayName("" + ChatColor.YELLOW + ChatColor.BOLD + fileEntry.getName());
			if (fileEntry.isDirectory()) {
				lore.add(ChatColor.GREEN + "Click " + ChatColor.DARK_GREEN + "to open the folder");
			} else {
				lore.add(ChatColor.GREEN + "Left Click " + ChatColor.DARK_GREEN + "to export to workstation");
				lore.add(ChatColor.DARK_GREEN + "Right Click " + ChatColor.DARK_GREEN + "for more options");
			}

			meta.setLore(lore);
			item.setItemMeta(meta);
			MenuItem fileItem = new MenuItem(item);
			fileItem.setAction(new CodeSnip() {
				@Override
				public void run(ClickType click) {
					// The listing may be stale by the time of the click, so the entry's existence
					// is checked again.
					if (!fileEntry.exists()) {
						player.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page");
						return;
					}

					if (fileEntry.isDirectory()) {
						openFileList(plugin, player, fileEntry, 0, saveName);
					} else {
						// The workstation is looked up at click time, not when the page was built.
						FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
						// Shift clicks act like plain clicks; any other click type does nothing on
						// a file.
						if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT) {
							try (FileReader reader = new FileReader(fileEntry)) {
								if (workstation != null) {
									workstation.exportFile(fileEntry);
								} else {
									player.sendMessage(ChatColor.RED
											+ "You do not have a Workstation! /targetworkstation to create one.");
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								player.sendMessage(ChatColor.RED
										+ "This file no longer exists... Please reload the menu page and report this to the admins");
							} catch (IOException e) {
								e.printStackTrace();
								player.sendMessage(ChatColor.RED
										+ "An IOException occurred. Please reload the menu page and report this to the admins");
							}
						} else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT) {
							try (FileReader reader = new FileReader(fileEntry)) {
								if (workstation != null) {
									openFileEditor(plugin, player, fileEntry, workstation);
								} else {
									player.sendMessage(ChatColor.RED
											+ "You do not have a Workstation to open this file! /targetworkstation to create one.");
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								player.sendMessage(ChatColor.RED
										+ "This file no longer exists... Please reload the menu page and report this to the admins");
							} catch (IOException e) {
								e.printStackTrace();
								player.sendMessage(ChatColor.RED
										+ "An IOException occurred. Please reload the menu page and report this to the admins");
							}
						}
					}
				}
			});

			// Slot is 1 + row * 9 + index. The first seven entries go to slots 10 to 16. After the
			// seventh, index % 7 is 0, so row becomes 2 and the eighth entry lands in 1 + 18 + 0 =
			// 19. The 28th entry ends at row 4, index 6, which is slot 43.
			page.setMenuElement(fileItem, 1 + row * 9 + index);
			index++;
			if (index % 7 == 0) {
				row++;
				index = 0;
			}
		}

		// A Next Page arrow appears only when entries remain beyond this page. With 30 filtered
		// entries and startingIndex 0, nextIndex is 28, which is below 30, so the arrow shows and
		// leads to a page holding entries 28 and 29.
		int nextIndex = startingIndex + 28;
		if (nextIndex < filteredFiles.size()) {
			item = new ItemStack(Material.ARROW);
			meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.YELLOW + "Next Page");
			item.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					openFileList(plugin, player, file, nextIndex, saveName);
				}
			});
			// The last slot (53) is the bottom-right corner and replaces the border pane there.
			page.setMenuElement(menuItem, page.inv.getSize() - 1);
		}

		// On the first page prevIndex is negative, so no Previous Page arrow appears; from
		// startingIndex 28 the arrow returns to 0.
		int prevIndex = startingIndex - 28;
		if (prevIndex >= 0) {
			item = new ItemStack(Material.ARROW);
			meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.YELLOW + "Previous Page");
			item.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					openFileList(plugin, player, file, prevIndex, saveName);
				}
			});
			// Slot 45 is the bottom-left corner.
			page.setMenuElement(menuItem, page.inv.getSize() - 9);
		}

		// The save button uses the same last slot as the Next Page arrow and is set after it, so
		// in save mode it takes that slot.
		if (saveName != null) {
			FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
			workstation.refreshWorkstation();
			lore.clear();
			item = new ItemStack(Material.LIME_CONCRETE);
			item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
			meta = item.getItemMeta();
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			meta.setDisplayName(ChatColor.GREEN + "Save " + saveName + ".json here");
			for (String str : Utils.getSplitLore(
					"Saves your new file, " + saveName + ".json, in this folder location.", 25)) {
				lore.add(ChatColor.WHITE + str);
			}
			lore.add("");
			lore.add(ChatColor.YELLOW + "Current Workstation Contents:");
			for (String str : Utils.getSplitString(workstation.mWorkStation.getCommand(), 30)) {
				lore.add(ChatColor.WHITE + str);
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			MenuItem menuItem = new MenuItem(item);
			menuItem.setAction(new CodeSnip() {
				@Override
				public void run() {
					// The workstation is fetched again on click, so a workstation targeted after
					// the page opened is the one used.
					FileWorkstation workstation = plugin.mContentTaskManager.getWorkstation(player.getUniqueId());
					if (workstation.verifyWorkstation()) {
						File newFile = new File(file, saveName + ".json");
						// An existing file with this name is never overwritten. The refusal is
						// marked with sounds and particles at the block, and the menu is closed.
						if (newFile.exists()) {
							player.sendMessage(ChatColor.RED
									+ "The file here already exists! Cancelling to prevent accidental overwriting...");
							player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(),
									Sound.BLOCK_IRON_DOOR_CLOSE, 1.0f, 1.75f);
							player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(),
									Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.25f);
							player.getWorld().playSound(workstation.mWorkStation.getBlock().getLocation(),
									Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.25f);
							ParticleEffect.EXPLOSION_NORMAL
									.display(0.25f, 0.25f, 0.25f, 0.1f, 10,
											workstation.mWorkStation.getBlock().getBoundingBox().getCenter()
													.toLocation(player.getWorld()),
									40);
							ParticleEffect.SMOKE_LARGE
									.display(0.25f, 0.25f, 0.25f, 0.1f, 20,
											workstation.mWorkStation.getBlock().getBoundingBox().getCenter()
													.toLocation(player.getWorld()),
									40);
							player.closeInventory();
							return;
						}
						workstation.saveFile(newFile);
						// After the save, the new file's name and path are broadcast to every
						// online player.
						Bukkit.broadcastMessage(
								ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has created a new file ("
										+ ChatColor.GREEN + newFile.getName() + ChatColor.DARK_GREEN + ") at the path "
										+ ChatColor.GREEN + newFile.getPath());
					} else {
						// verifyWorkstation fails when no block is set or the block at that spot
						// is no longer a command block.
						player.sendMessage(ChatColor.RED + "Your workstation is invalid! Please target a valid workstation.");
					}
				}
			});
			page.setMenuElement(menuItem, page.inv.getSize() - 1);
		}

		page.displayMenu();
	}

}
