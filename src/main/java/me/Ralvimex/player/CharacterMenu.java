/*
 * Builds and shows a five-row chest menu that acts as the player's character hub, unless the
 * player is in combat, in which case only a warning is sent. Each tile (skills, attributes,
 * quests, game options, equipment, character info) is an ItemStack whose glint and lore reflect
 * the current PlayerData, with a click action that opens a submenu. Every submenu gets a callback
 * that calls openCharacterMenu again, so going back rebuilds this menu from fresh data rather than
 * reusing this page. One lore list is filled for a tile, set on its meta, then cleared for the
 * next, so the tiles are built one after another.
 */
package me.Ralvimex.player;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.attributes.AttributeMenu;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.quests.QuestBookMenu;
import me.Ralvimex.player.titles.PlayerTitle;
import me.Ralvimex.player.titles.TitleMenu;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CharacterMenu {
    /**
     * Formats with at most two decimal places and no trailing zeros, e.g. 3.14159 becomes "3.14"
     * and 2.0 becomes "2".
     */
    public static final DecimalFormat df = new DecimalFormat("#.##");

    public static void openCharacterMenu(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // The combat check comes before any menu is built, so a player in combat gets only the
        // warning and no page opens.
        if (data.isInCombat()) {
            FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You are currently in combat!");
            return;
        }

        // Runs before the menu reads mClassData.mLevel for attribute points, quest colors and the
        // info line; its return value is not used.
        data.getSyncedLevel();

        // 9 * 5 gives 45 slots, five rows of nine.
        MenuPage page = new MenuPage(player, "Character Menu", 9 * 5);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        // The name holds only a color code, so hovering a filler pane shows a blank name.
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);
        // Each inner array is one menu row and true marks a filler slot: the full top and bottom
        // rows plus the first and last column, leaving a 7x3 inner area (slots 10-16, 19-25,
        // 28-34) for the tiles.
        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]{{true, true, true, true, true, true, true, true, true},
                                                                         {true, false, false, false, false, false, false, false, true},
                                                                         {true, false, false, false, false, false, false, false, true},
                                                                         {true, false, false, false, false, false, false, false, true},
                                                                         {true, true, true, true, true, true, true, true, true}});

        // region Skills

        int skillPoints = data.getSkillCollection().getSkillPoints();

        ItemStack ability = new ItemStack(Material.DIAMOND_SWORD);
        // The enchantment exists only to make the icon glint when skill points are unspent; its
        // name is hidden by the flag set below.
        if (skillPoints > 0) {
            ability.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }
        ItemMeta abilityMeta = ability.getItemMeta();
        // HIDE_ATTRIBUTES keeps the sword's vanilla attack stats out of the tooltip, and
        // HIDE_ENCHANTS hides the glint enchantment.
        abilityMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        abilityMeta.setDisplayName(Utils.getColor("#00a2ff") + "Skills");
        // This list is shared by the following tiles; each later tile clears it before adding its
        // own lines.
        List<String> lore = new ArrayList<>();
        // Every wrapped line from getSplitLore gets its own color prefix, because a color code on
        // one lore line does not carry over to the next.
        for (String str : Utils.getSplitLore("View and assign your Skills here.", 24)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        lore.add(ChatColor.WHITE + "  To cast Skills:");
        lore.add(Utils.getColor("#8fd2ff") + "  Swap Key [F] " + Utils.getColor("#00a2ff") + "+" + Utils.getColor("#8fd2ff") + " <Bound Combo>");
        lore.add("");

        for (String str : Utils.getSplitLore("Your Skills are the foundation of your strength. They allow you to define what actions you take on the battlefield, and progress your character's power in a satisfying and noticeable way.", 24)) {
            lore.add(ChatColor.GRAY + str);
        }
        if (skillPoints > 0) {
            lore.add("");
            lore.add(ChatColor.WHITE + "You have " + Utils.getColor("#8fd2ff") + skillPoints + " Skill Points " + ChatColor.WHITE + "to use!");
        }

        abilityMeta.setLore(lore);
        ability.setItemMeta(abilityMeta);
        MenuItem menuItem = new MenuItem(ability);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // The lambda is the back action: the skill menu can call it to rebuild this
                // character menu.
                SkillMenu.openMainMenu(plugin, player, () -> openCharacterMenu(plugin, player));
            }
        });
        // 27 + 2 is slot 29, third column of the bottom inner row.
        page.setMenuElement(menuItem, 27 + 2);

        // endregion

        // region Attributes

        ItemStack attribute = new ItemStack(Material.ENCHANTING_TABLE);
        // Unspent points are the cumulative allowance for the current level minus the sum
        // allocated across every AttributeStat; e.g. an allowance of 10 with 3 and 4 allocated
        // leaves 3, which adds the glint and the points line, while 0 or less shows neither.
        int points = PlayerData.getAccumulativeAllocatablePoints(data.mClassData.mLevel);
        for (AttributeStat stat : AttributeStat.values()) {
            int allocated = data.getAllocatedAttributes(stat, false);
            points -= allocated;
        }

        if (points > 0) {
            attribute.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }
        ItemMeta attributeMeta = attribute.getItemMeta();
        attributeMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        attributeMeta.setDisplayName(AttributeStat.STRENGTH.getColor() + "Attributes");
        lore.clear();
        for (String str : Utils.getSplitLore("View and assign your Attribute Stats here.", 24)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        for (String str : Utils.getSplitLore("Attributes grant you minor, stacking bonuses for your character, allowing you to enhance your playstyle and power.", 24)) {
            lore.add(ChatColor.GRAY + str);
        }
        if (points > 0) {
            lore.add("");
            lore.add(ChatColor.GRAY + "You have " + AttributeStat.STRENGTH.getSubColor() + points + " Attribute Points " + ChatColor.GRAY + "to use!");
        }

        attributeMeta.setLore(lore);
        attribute.setItemMeta(attributeMeta);
        MenuItem attributeItem = new MenuItem(attribute);
        attributeItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                AttributeMenu.openAttributeMenu(plugin, player, () -> openCharacterMenu(plugin, player));
            }
        });
        // 27 + 4 is slot 31, the center of the bottom inner row.
        page.setMenuElement(attributeItem, 27 + 4);

        // endregion

        // region Quests

        List<QuestData> questData = data.getQuestDataList();
        // Counts only uncompleted quests whose id the ScriptedQuests quest manager resolves; ids
        // it cannot find are skipped in this count.
        int activeQuests = 0;
        for (QuestData quest : questData) {
            if (!quest.mCompleted) {
                Quest q = Plugin.getInstance().mQuestManager.getQuest(quest.mId);
                if (q == null) continue;
                activeQuests++;
            }
        }

        ItemStack quest = new ItemStack(Material.WRITABLE_BOOK);
        if (activeQuests > 0) {
            // Like the other tiles, the enchantment is only a glint marker, here shown when at
            // least one quest is active, and hidden by HIDE_ENCHANTS.
            quest.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        }
        ItemMeta questMeta = quest.getItemMeta();
        questMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        questMeta.setDisplayName(Utils.getColor("#ffd500") + "Quests");
        lore.clear();
        for (String str : Utils.getSplitLore("View your current and completed quests here.", 24)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        for (String str : Utils.getSplitLore("Quests are objectives that you complete to get rewards, such as experience and items. You can complete them by yourself, or with other adventurers.", 24)) {
            lore.add(ChatColor.GRAY + str);
        }
        if (activeQuests > 0) {
            lore.add("");
            lore.add(ChatColor.GRAY + "You have " + Utils.getColor("#f7e99e") + activeQuests + " Quests " + ChatColor.GRAY + "active!");

            // The listing walks the list once and adds at most six entries. When a seventh would
            // be added, it adds a "more" line instead with the rest. For example, 8 active quests
            // shows 6 names and "2 more...".
            int shown = 0;
            for (QuestData q : questData) {
                if (shown > 5) {
                    lore.add("" + ChatColor.WHITE + (activeQuests - shown) + ChatColor.GRAY + " more...");
                    break;
                }

                if (!q.mCompleted) {
                    Quest quest1 = Plugin.getInstance().mQuestManager.getQuest(q.mId);
                    if (quest1 != null) {
                        // levelOff is positive when the player is above the quest's level, e.g.
                        // player level 12 and quest level 10 gives 2; getQuestColor turns that gap
                        // into the name color.
                        int levelOff = data.mClassData.mLevel - quest1.getLevel();
                        lore.add("  " + QuestBookMenu.getQuestColor(levelOff) + quest1.getDisplayName() + " [Lv. " + quest1.getLevel() + "]");
                    } else lore.add("  " + ChatColor.YELLOW + q.mId);
                    shown++;
                }
            }
        }
        questMeta.setLore(lore);
        quest.setItemMeta(questMeta);
        MenuItem questItem = new MenuItem(quest);
        questItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                QuestBookMenu.openQuestMenu(plugin, player, () -> openCharacterMenu(plugin, player));
            }
        });
        // 27 + 6 is slot 33, fifth column of the bottom inner row.
        page.setMenuElement(questItem, 27 + 6);

        // endregion

        // region Game Options

        ItemStack pref = new ItemStack(Material.NAME_TAG);
        ItemMeta prefMeta = pref.getItemMeta();
        prefMeta.setDisplayName(Utils.getColor("#f7ec4a") + "Game Options");
        lore.clear();
        for (String str : Utils.getSplitLore("Tune and toggle on/off your Game Options here.", 24)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        for (String str : Utils.getSplitLore("Game Options allow you to fine-tune different parts of your game to improve your quality of life. From particle density to useful additions such as low-health glowing.", 24)) {
            lore.add(ChatColor.GRAY + str);
        }

        prefMeta.setLore(lore);
        pref.setItemMeta(prefMeta);
        menuItem = new MenuItem(pref);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // The options menu is reached through the player's own options object and gets the
                // same reopen callback as the other tiles.
                data.mOptions.openOptionsMenu(() -> openCharacterMenu(plugin, player));
            }
        });
        // 18 + 5 is slot 23 in the middle inner row, paired with the equipment tile at 21.
        page.setMenuElement(menuItem, 18 + 5);

        // endregion

        // region Equipment

        ItemStack combat = new ItemStack(Material.DIAMOND_CHESTPLATE);
        // editMeta runs the lambda on the item's meta and applies it back, so no separate
        // setItemMeta call is needed; the lambda can use lore because that local is never
        // reassigned.
        combat.editMeta(meta -> {
            meta.setCustomModelData(1);

            // Hides the chestplate's vanilla armor stats so only the custom lore shows.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.setDisplayName(Utils.getColor("#2ec94d") + "Manage Equipment");
            lore.clear();
            for (String str : Utils.getSplitLore("View and manage your current equipment, and assess your damage and defense.", 24)) {
                lore.add(ChatColor.WHITE + str);
            }
            lore.add("");
            for (String str : Utils.getSplitLore("Equipment serves to further enhance your strength and defenses, ranging from durable armor to nifty accessories.", 24)) {
                lore.add(ChatColor.GRAY + str);
            }
            lore.add("");
            lore.add(Utils.getColor("#58d170") + "Current Equipment:");
            // Array positions map to slots through the switch below: 0 offhand, 1-4 armor, 5-8
            // rings, bracelet and necklace; the blank lines added before indices 1 and 5 split the
            // list into these three groups.
            ItemStack[] items = data.getEquipment().getEquipment();
            for (int i = 0; i < items.length; i++) {
                ItemStack item = items[i];

                if (i == 1 || i == 5) {
                    lore.add("");
                }

                String line = "  ";
                switch (i) {
                    case 0 -> line += ChatColor.WHITE + "Offhand: ";
                    case 1 -> line += ChatColor.WHITE + "Helmet: ";
                    case 2 -> line += ChatColor.WHITE + "Chestplate: ";
                    case 3 -> line += ChatColor.WHITE + "Leggings: ";
                    case 4 -> line += ChatColor.WHITE + "Boots: ";
                    case 5 -> line += ChatColor.WHITE + "Left Ring: ";
                    case 6 -> line += ChatColor.WHITE + "Right Ring: ";
                    case 7 -> line += ChatColor.WHITE + "Bracelet: ";
                    case 8 -> line += ChatColor.WHITE + "Necklace: ";
                }

                // An empty slot (null or AIR) shows "None...", while a present item that
                // Utils.getRPGItem cannot resolve shows "N/A".
                if (item == null || item.getType() == Material.AIR) {
                    line += ChatColor.GRAY + "None...";
                } else {
                    RPGItem rpgItem = Utils.getRPGItem(item);
                    if (rpgItem != null) {
                        ItemRarity rarity = rpgItem.mTier;
                        // The name is wrapped in brackets in the rarity's main color, with the
                        // name itself in the rarity's sub color.
                        line += rarity.getColor() + "[" + rarity.getSubColor() + rpgItem.mDisplayName + rarity.getColor() + "]";
                    } else {
                        line += ChatColor.GRAY + "N/A";
                    }
                }
                lore.add(line);
            }


            meta.setLore(lore);
        });

        menuItem = new MenuItem(combat);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                data.getEquipment().openMenu(player, () -> openCharacterMenu(plugin, player));
            }
        });
        // 18 + 3 is slot 21 in the middle inner row.
        page.setMenuElement(menuItem, 18 + 3);

        // endregion

        // region Titles

        ItemStack icon = data.getHead();
        ItemMeta iMeta = icon.getItemMeta();
        iMeta.setDisplayName(Utils.getColor("#199fd4") + "Character Info");
        lore.clear();

        PlayerTitle title = data.getTitle();
        if (title != null) {
            // A PREFIX title goes on the line above the player's name; any other affix type goes
            // below it.
            if ((title.getAffixType() == PlayerTitle.AffixType.PREFIX)) {
                lore.add(Utils.getColor("#66d4ff") + title.getTitle());
                lore.add(Utils.getColor("#66d4ff") + player.getName());
            } else {
                lore.add(Utils.getColor("#66d4ff") + player.getName());
                lore.add(Utils.getColor("#66d4ff") + title.getTitle());
            }
        } else {
            lore.add(Utils.getColor("#66d4ff") + player.getName());
        }

        lore.add(ChatColor.GRAY + "  Class: " + Utils.getColor("#fcb103") + data.mClass.getName());
        lore.add(ChatColor.GRAY + "  Level: " + Utils.getColor("#03e3fc") + data.mClassData.mLevel);
        lore.add("");
        lore.add(ChatColor.WHITE + "Click to manage your character titles");
        iMeta.setLore(lore);
        icon.setItemMeta(iMeta);
        menuItem = new MenuItem(icon);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // The titles menu opens only when the player owns at least one title; otherwise a
                // warning is sent and this menu stays as it is.
                if (data.getTitles().size() > 0) {
                    TitleMenu menu = new TitleMenu(player, plugin);
                    // Opens the title list at page index 0, with the same reopen callback as the
                    // other tiles.
                    menu.openTitleMenu(0, () -> openCharacterMenu(plugin, player));
                } else {
                    FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You do not have any Titles!");
                }
            }
        });
        // 9 + 4 is slot 13, the center of the top inner row.
        page.setMenuElement(menuItem, 9 + 4);

        // endregion

        page.displayMenu();
    }
}
