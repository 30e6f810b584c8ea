/*
 * Builds a chest menu listing a player's quests inside a glass-pane border, one book item per
 * quest, whose type, name and lore show completion, tracking and objective progress. Each
 * QuestData holds an id that is looked up in the scripted quests plugin's quest manager to get the
 * quest's name, level, type and stages. Clicking an unfinished quest toggles its tracking, swaps
 * the player's sidebar to or from a QuestTemplate, refreshes the scoreboard and reopens this menu
 * so the items are redrawn. An exit item in the bottom border runs the back callback, or closes
 * the inventory when there is none.
 */
package me.Ralvimex.player.quests;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.QuestObjective;
import com.playmonumenta.scriptedquests.quests.QuestStage;
import com.playmonumenta.scriptedquests.quests.QuestStageData;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QuestBookMenu {
	/**
	 * levelDiff is the player's level minus the quest's level. Negative values mean the quest is
	 * above the player, and each step down to -7 gets its own shade, with -8 or lower falling
	 * through to #ff0000. From 0 upward, 0 and 1 share one shade, 2 to 7 each get their own, and 8
	 * or more fall through to #858585. Example: player level 10 and quest level 13 give -3, which
	 * returns #fcb103.
	 */
	public static String getQuestColor(int levelDiff) {
		if (levelDiff < 0) {
			switch (levelDiff) {
				case -1:
					return Utils.getColor("#fcdf03");
				case -2:
					return Utils.getColor("#fcc203");
				case -3:
					return Utils.getColor("#fcb103");
				case -4:
					return Utils.getColor("#fc9003");
				case -5:
					return Utils.getColor("#fc7703");
				case -6:
					return Utils.getColor("#fc5203");
				case -7:
					return Utils.getColor("#fc3503");
			}
			return Utils.getColor("#ff0000");
		} else {
			switch (levelDiff) {
				case 0:
				case 1:
					return Utils.getColor("#ffff00");
				case 2:
					return Utils.getColor("#d0ff00");
				case 3:
					return Utils.getColor("#bbff00");
				case 4:
					return Utils.getColor("#91ff00");
				case 5:
					return Utils.getColor("#4dff00");
				case 6:
					return Utils.getColor("#5fb352");
				case 7:
					return Utils.getColor("#7e9c79");
			}
			return Utils.getColor("#858585");
		}
	}

	/**
	 * onBack may be null, in which case the exit item just closes the inventory.
	 */
	public static void openQuestMenu(Core plugin, Player player, SkillMenu.OnBack onBack) {
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());

		final List<QuestData> questDataList = data.getQuestDataList();
		// Integer division, so 0 to 6 quests give one row and 7 give two; an exact multiple of 7
		// always gets a trailing empty row. Example: 14 quests give 3 rows and 18 + 27 = 45 slots.
		// Capped at four rows, the most a chest inventory can hold with the borders.
		int rows = Math.min(4, 1 + questDataList.size() / 7);
		// Two border rows plus the quest rows, nine slots each.
		MenuPage page = new MenuPage(player, "Questbook", 18 + rows * 9);

		// The grid has room for at most four quest rows, matching the cap on rows above.
		Boolean[][] grid = new Boolean[1 + 4 + 1][9];
			// true marks a slot for a filler pane; false leaves an inner slot free for a quest.
			grid[0] = new Boolean[] { true, true, true, true, true, true, true, true, true };
			for (int i = 1; i < rows + 1; i++) {
				grid[i] = new Boolean[] { true, false, false, false, false, false, false, false, true };
			}
			grid[1 + rows] = new Boolean[] { true, true, true, true, true, true, true, true, true };

		// Add border
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
			// The name is only a color code, so the pane shows no visible text when hovered.
			fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
		page.setMenuElementDiagram(new MenuItem(filler), grid);

		// Add quests
		int row = 1;
		int index = 0;
		for (QuestData questData : questDataList) {
			// With the cap of four rows, at most 28 quests are shown, and later ones in the list
			// are skipped.
			if (row > rows) {
				break;
			}
			Material mat = Material.BOOK;
			if (questData.mCompleted) {
				mat = Material.ENCHANTED_BOOK;
			} else if (questData.mTracked) {
				mat = Material.WRITABLE_BOOK;
			}
			ItemStack item = new ItemStack(mat);
			ItemMeta meta = item.getItemMeta();

			Quest quest = Plugin.getInstance().mQuestManager.getQuest(questData.mId);
			List<String> lore = new ArrayList<>();

			// A null quest means the stored id matched no loaded quest, so the item gets an error
			// name with the id.
			if (quest != null) {
				String name;
				if (!questData.mCompleted) {
					name = getQuestColor(data.mClassData.mLevel - quest.getLevel()) + quest.getDisplayName();
				} else {
					name = Utils.getColor("#36de33") + quest.getDisplayName() + Utils.getColor("#78ff47") + " ✔";
				}
				name += " [Lv. " + quest.getLevel() + ", " + quest.getType().getName() + "]";
				if (questData.mTracked) {
					name += Utils.getColor("#78ff47") + " <Tracking>";
				}
				meta.setDisplayName(name);

				List<QuestStageData> stageDataList = questData.getStages();
				// Stage data at list index i belongs to quest stage i + 1, because quest stages
				// are numbered from 1.
				for (int i = 0; i < stageDataList.size(); i++) {
					QuestStageData stageData = stageDataList.get(i);
					QuestStage questStage = quest.getStage(i + 1);

					for (String key : stageData.getObjectiveSet()) {
						Integer value = stageData.getObjective(key);
						// Objectives with no stored value are left out of the lore.
						if (value == null) {
							continue;
						}
						QuestObjective objective = questStage.getObjective(key);
						if (objective.isVisible()) {
							String entry = objective.getDescription();
							if (objective.shouldDisplayNumber()) {
								entry += ": " + value + "/" + objective.getObjectiveMax();
							}
							if (value >= objective.getObjectiveMax()) {
								entry += " " + Utils.getColor("#78ff47") + "✔";
							}
							for (String str : Utils.getSplitLore(entry, 25)) {
								lore.add(Utils.getColor("#ffdc6b") + str);
							}
						}
					}
					// Blank lines separate stages, with none after the last one.
					if (i + 1 < stageDataList.size()) {
						lore.add("");
					}
				}
			} else {
				meta.setDisplayName(ChatColor.RED + "QUEST ERROR (ID: " + questData.mId + ")");
			}

			if (!questData.mCompleted) {
				lore.add("");
				lore.add(ChatColor.WHITE + "Click to toggle tracking for this quest.");
				lore.add(ChatColor.WHITE + "You may only have 1 quest tracked at a time.");
			}
			meta.setLore(lore);

			item.setItemMeta(meta);

			MenuItem menuItem = new MenuItem(item);

			// Completed quests get no click action, so they cannot be tracked.
			if (!questData.mCompleted) {
				menuItem.setAction(new CodeSnip() {
					@Override
					public void run() {
						PlayerScoreboard scoreboard = data.mScoreboard;
						if (questData.mTracked) {
							questData.mTracked = false;

							// The sidebar is cleared only when it is showing the quest template,
							// so any other template stays in place.
							if (scoreboard.mTemplate instanceof QuestTemplate) {
								scoreboard.mTemplate = null;
							}

							player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
						} else {
							// Clearing every quest's flag first keeps at most one quest tracked.
							for (QuestData qData : questDataList) {
								qData.mTracked = false;
							}
							questData.mTracked = true;

							player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.3f);

							scoreboard.mTemplate = new QuestTemplate();
						}
						scoreboard.updateScoreboard();
						// Reopening rebuilds every item, so book types, names and tracking tags
						// reflect the new state.
						QuestBookMenu.openQuestMenu(plugin, player, onBack);
					}
				});
			}

			// Slot = 1 + row * 9 + index puts quests in columns 1 to 7 inside the border. Example:
			// the 8th quest has row 2 and index 0, giving slot 19.
			page.setMenuElement(menuItem, 1 + row * 9 + index);

			index++;
			if (index % 7 == 0) {
				row++;
				index = 0;
			}
		}

		// Add back item
		ItemStack backIcon = new ItemStack(Material.BARRIER);

		ItemMeta backMeta = backIcon.getItemMeta();
			backMeta.setDisplayName(net.md_5.bungee.api.ChatColor.RED + "Exit");
		backIcon.setItemMeta(backMeta);

		MenuItem backItem = new MenuItem(backIcon);
		backItem.setAction(new CodeSnip() {
			@Override
			public void run() {
				if (onBack != null) {
					onBack.onBack();
				} else {
					player.closeInventory();
				}
			}
		});

		// Size minus 5 is the middle slot of the bottom border row. Example: 45 slots give slot
		// 40.
		page.setMenuElement(backItem, page.inv.getSize() - 5);

		page.displayMenu();
	}
}
