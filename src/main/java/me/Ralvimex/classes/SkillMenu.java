/*
 * Builds the chest-style skill menus for one player: a main menu, a palette overview and an
 * ability picker. openMainMenu reads the player's PlayerData and class, then adds buttons that
 * open the separate refactor SkillMenu for the core class skills, for each weapon and for each
 * class-weapon pairing, plus a button into openPalettes. Each sub-menu gets a back callback that
 * calls the menu it came from again, so the page is rebuilt from current data and the caller's own
 * OnBack is handed along unchanged. pickAbility lists the abilities allowed for a class and weapon
 * and reports the click, or null for None, through OnSpellChoose.
 */
package me.Ralvimex.classes;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only static methods and callback interfaces; nothing is kept between calls, and every open
 * builds a new MenuPage.
 */
public class SkillMenu {
    /**
     * MAIN SKILLS MENU
     */

    public static void openMainMenu(Core plugin, Player player, OnBack onBack) {
        // The point count in the title is read once here, so it only changes when the menu is
        // built again, which each back callback below does.
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // 54 slots is six rows of nine, the same shape as every grid passed to
        // setMenuElementDiagram below.
        MenuPage page = new MenuPage(player, "Skills Main Menu [" + data.getSkillCollection().getSkillPoints() + " points]", 54);

        // The class decides which weapons get buttons and how the core and specialization buttons
        // are named.
        ClassType type = data.mClass;

        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        // A display name made only of a colour code gives the filler pane no readable title.
        ItemMeta bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        // The filler is laid down in colour passes, one six-by-nine grid per colour, before any
        // button is placed.
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][]{
                {true, true, false, false, false, false, false, true, true},
                {true, true, true, true, false, true, true, true, true},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false},
                {false, false, false, false, true, false, false, false, false}
        });
        // Each colour pass repeats the same steps: a new pane item, a blank name, then its own
        // grid.
        background = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] {
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {true, true, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, true, true, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false}
        });
        background = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] {
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, true, false, false, false, false, false, false},
                {false, false, false, true, false, false, false, false, false},
                {true, true, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false}
        });
        background = new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] {
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, true, true},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, true, true, false, false},
                {false, false, false, false, false, false, false, false, false}
        });
        background = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] {
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, true, false, false},
                {false, false, false, false, false, true, false, false, false},
                {false, false, false, false, false, false, false, true, true},
                {false, false, false, false, false, false, false, false, false}
        });
        background = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] {
                {false, true, true, true, true, true, true, true, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {true, true, true, true, false, true, true, true, true}
        });

        // One lore list serves every button on this page, so it must be cleared before each new
        // button fills it.
        List<String> lore = new ArrayList<>();

        ItemStack backItem = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backItem.getItemMeta(); backMeta.setDisplayName(ChatColor.RED + "Exit"); backItem.setItemMeta(backMeta);
        MenuItem backMenuButton = new MenuItem(backItem);
        // Exit runs the caller's OnBack when one was given; a top-level call with a null onBack
        // just closes the inventory.
        backMenuButton.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    player.closeInventory();
                }
            }
        }); page.setMenuElement(backMenuButton, 13);

        // Core class skills button, placed at slot 23.
        ItemStack skills = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta skillsMeta = skills.getItemMeta(); skillsMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        skillsMeta.setDisplayName(Utils.getColor("#b76bff") + "Core " + type.getName() + " Skills Menu");
        for (String l : Utils.getSplitLore("Click to open the Core " + type.getName() + " Skills Menu, where you can learn " +
                "their skills to bind on your Weapon Palettes and cast them.", 25)) lore.add(ChatColor.WHITE + l);
        skillsMeta.setLore(lore);
        skills.setItemMeta(skillsMeta);
        MenuItem skillButton = new MenuItem(skills);
        skillButton.setAction(new CodeSnip() {
            @Override public void run() {
                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                // Passes the class with a null weapon; the back callback rebuilds this main menu
                // with the same onBack and replays the page-turn sound.
                new me.Ralvimex.abilities.refactor.menu.SkillMenu(plugin, player, type, null, () -> {
                    openMainMenu(plugin, player, onBack);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                }).openSkillMenu();
            }
        }); page.setMenuElement(skillButton, 23);

        // Both weapon loops restart at 33, so weapon n (counting from 0) gets its class-weapon
        // button at 33 + n and its plain weapon button at getMirrorSlot(33 + n); two weapons use
        // 33 and 34.
        int i = 33;
        for (WeaponType w : type.getWeapons()) {
            // Without this clear, the core button's lore, and later the previous weapon's lore,
            // would run on into this button's lines.
            lore.clear();
            ItemStack rItem = new ItemStack(w.getIcon()); ItemMeta rMeta = rItem.getItemMeta(); rMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            rMeta.setDisplayName(Utils.getColor("#7acfff") + w.getName() + " Skills Menu");
            for (String l : Utils.getSplitLore("Click to open the " + w.getName() + " Skills Menu, where you can learn " +
                    "their skills to bind on your Weapon Palettes and cast them.", 25)) lore.add(ChatColor.WHITE + l);
            rMeta.setLore(lore); rItem.setItemMeta(rMeta);
            MenuItem skillB = new MenuItem(rItem);

            skillB.setAction(new CodeSnip() {
                @Override public void run() {
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    // Passes only the weapon, with a null class.
                    new me.Ralvimex.abilities.refactor.menu.SkillMenu(plugin, player, null, w, () -> {
                        openMainMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    }).openSkillMenu();
                }
            }); page.setMenuElement(skillB, Utils.getMirrorSlot(i));
            i++;
        }

        i = 33;
        for (WeaponType w : type.getWeapons()) {
            lore.clear();
            ItemStack rItem = new ItemStack(w.getClassWeaponIcon()); ItemMeta rMeta = rItem.getItemMeta(); rMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            // Uses the class's specialization name when it has one, otherwise the weapon and class
            // names joined with no space, e.g. weapon "Sword" and class "Mage" give "SwordMage".
            String name = type.getSpecializationName(w) != null ? type.getSpecializationName(w) : w.getName() + type.getName();
            rMeta.setDisplayName(Utils.getColor("#b76bff") + name + " Skills Menu");
            for (String l : Utils.getSplitLore("Click to open the " + name + " Skills Menu, where you can learn " +
                    "their skills to bind on your Weapon Palettes and cast them.", 25)) lore.add(ChatColor.WHITE + l);
            rMeta.setLore(lore); rItem.setItemMeta(rMeta);
            MenuItem skillB = new MenuItem(rItem);

            skillB.setAction(new CodeSnip() {
                @Override public void run() {
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    // Passes both the class and the weapon, unlike the two buttons above.
                    new me.Ralvimex.abilities.refactor.menu.SkillMenu(plugin, player, type, w, () -> {
                        openMainMenu(plugin, player, onBack);
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                    }).openSkillMenu();
                }
            }); page.setMenuElement(skillB, i);
            i++;
        }

        // Still needed when the class has no weapons, because the list then holds the core
        // button's lore.
        lore.clear();
        ItemStack spellE = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta spellEMeta = spellE.getItemMeta(); spellEMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        spellEMeta.setDisplayName(Utils.getColor("#b76bff") + "Skill Palettes Menu");
        for (String l : Utils.getSplitLore("Click to open the your Skill Palettes, where you can select a weapon type and bind up to " +
                "8 skills onto it.", 25)) lore.add(ChatColor.WHITE + l);
        spellEMeta.setLore(lore);
        spellE.setItemMeta(spellEMeta);
        MenuItem spellMMenuButton = new MenuItem(spellE);
        spellMMenuButton.setAction(new CodeSnip() {
            @Override
            public void run() {
                // openPalettes takes the PlayerData rather than the plugin; its back callback
                // returns here by rebuilding the main menu.
                openPalettes(data, type, () -> {
                    openMainMenu(plugin, player, onBack);
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.85f);
                });
            }
        }); page.setMenuElement(spellMMenuButton, 22);

        page.displayMenu();
    }

    /**
     * Builds the 27-slot palette overview: one button per class weapon listing its bound skills, a
     * passive palette button after them, and Exit at slot 22. Every sub-menu opened from here gets
     * a back callback that calls this method again with the same data, cl and onBack, so the outer
     * onBack survives any number of round trips.
     */
    public static void openPalettes(PlayerData data, ClassType cl, OnBack onBack) {
        Player player = data.mPlayer;
        MenuPage page = new MenuPage(player, "Weapon Palette Menus", 27);

        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        // Black fills all three rows, then light blue is set over the first and last columns.
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][]{
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, true}
        });
        background = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        page.setMenuElementDiagram(new MenuItem(background), new Boolean[][]{
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
        });

        // Weapon buttons start at 10 and skip one slot each, and the passive button takes the next
        // i, e.g. three weapons sit at 10, 12 and 14 with passives at 16.
        List<String> lore = new ArrayList<>(); int i = 10;

        for (WeaponType w : cl.getWeapons()) {
            lore.clear();
            SkillPalette palette = data.getSkillPalette(w);
            Skill[] skills = data.getSkillPalette(w).getSkillArray();
            ItemStack item = new ItemStack(w.getIcon());
            // The enchantment only adds a glint to weapons that already have skills bound;
            // HIDE_ENCHANTS keeps its name out of the tooltip.
            if (palette.getSkills().size() > 0) {
                item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
            }
            ItemMeta meta = item.getItemMeta(); meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(Utils.getColor("#7acfff") + "Edit " + w.getName() + " Skills Palette");
            for (String l : Utils.getSplitLore("Click to edit your " + w.getName() + " Skills Palette, where you bind Class/Weapon " +
                    "Skills to the weapon type and cast them.", 25)) lore.add(ChatColor.WHITE + l);
            lore.add("");
            lore.add(Utils.getColor("#4fad2d") + "Current Assignments:");
            lore.add("");
            // Makes sure exactly one blank line is added, just before the first sneak entry.
            boolean space = false;
            for (int j = 0; j < skills.length; j++) {
                Skill ability = skills[j];
                String title = "" + ChatColor.WHITE;
                // Indices 0 to 3 map straight to triggers, and index 4 and up are the sneak forms
                // of trigger j - 4, e.g. j = 5 is listed as "Sneak + " with trigger 1's input
                // name.
                if (j > 3) {
                    if (!space) {
                        space = true;
                        lore.add("");
                    }
                    title += "Sneak + " + AbilityTrigger.getAbilityTrigger(j - 4).getInputName() + ": ";
                } else {
                    title += AbilityTrigger.getAbilityTrigger(j).getInputName() + ": ";
                }
                // A bound skill shows its name, plus its short name in brackets when it has one;
                // an empty slot shows a grey "None...".
                if (ability != null) {
                    if (ability.getShortName() != null) {
                        title += Utils.getColor("#7acfff") + ability.getName() + Utils.getColor("#c4eaff") + " [" + ability.getShortName() + "]";
                    } else {
                        title += Utils.getColor("#7acfff") + ability.getName();
                    }
                } else{
                    title += ChatColor.GRAY + "None...";
                }
                lore.add("  " + title);
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
            MenuItem menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // Opens the refactor menu in PALETTES state for this class and weapon; going
                    // back rebuilds this overview.
                    new me.Ralvimex.abilities.refactor.menu.SkillMenu(Core.getInstance(), player, cl, w, () -> {
                        openPalettes(data, cl, onBack);
                    }, me.Ralvimex.abilities.refactor.menu.SkillMenu.MenuState.PALETTES).openPaletteMenu();
                }
            }); page.setMenuElement(menuItem, i);
            i += 2;
        }
        // The list still holds the last weapon's lines at this point, so the passive button would
        // inherit them without this clear.
        lore.clear();
        Skill[] abilities = data.getSkillCollection().getPassives();
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        // editMeta runs the lambda on the item's meta; the lambda fills the shared lore list
        // captured from above.
        item.editMeta(meta -> {
            meta.setDisplayName(Utils.getColor("#7acfff") + "Edit Passive Skills Palette");
            for (String l : Utils.getSplitLore("Click to edit your Passive Skills Palette, where you bind Class/Weapon " +
                    "Passives into each slot and use them. ", 25)) lore.add(ChatColor.WHITE + l);
            lore.add("");
            lore.add(Utils.getColor("#4fad2d") + "Current Assignments:");
            lore.add("");
            for (int j = 0; j < abilities.length; j++) {
                Skill ability = abilities[j];
                // Labels are built from j + 1, so the label count starts at 1 while the array
                // index starts at 0.
                String title = ChatColor.WHITE + Utils.getAryWord(j + 1) + " Passive: ";
                if (ability != null) {
                    if (ability.getShortName() != null) {
                        title += Utils.getColor("#7acfff") + ability.getName() + Utils.getColor("#c4eaff") + " [" + ability.getShortName() + "]";
                    } else {
                        title += Utils.getColor("#7acfff") + ability.getName();
                    }
                } else{
                    title += ChatColor.GRAY + "None...";
                }
                lore.add("  " + title);
            }
            meta.setLore(lore);
        });
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Passives are tied to neither class nor weapon, so both are null and the menu
                // opens in PASSIVES state.
                new me.Ralvimex.abilities.refactor.menu.SkillMenu(Core.getInstance(), player, null, null, () -> {
                    openPalettes(data, cl, onBack);
                }, me.Ralvimex.abilities.refactor.menu.SkillMenu.MenuState.PASSIVES).openPassiveMenu();
            }
        }); page.setMenuElement(menuItem, i);

        // Exit works like the main menu's: the caller's OnBack if there is one, otherwise close.
        ItemStack itemE = new ItemStack(Material.BARRIER);
        ItemMeta metaE = itemE.getItemMeta(); metaE.setDisplayName(ChatColor.RED + "Exit"); itemE.setItemMeta(metaE);
        MenuItem backMenuButton = new MenuItem(itemE);
        backMenuButton.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    player.closeInventory();
                }
            }
        }); page.setMenuElement(backMenuButton, 22);

        page.displayMenu();
    }

    /**
     * ABILITY PICKER
     */

    public static void pickAbility(PlayerData data, WeaponType w, ClassType type, String name, OnSpellChoose r) {
        // Keeps abilities whose class is null or matches, and whose weapon type is null or
        // matches; an ability with a class and no weapon type is therefore offered for every
        // weapon of that class.
        List<Ability> abilities = new ArrayList<>();
        for (Ability candidate : data.mAbilities.getAbilities()) {
            if (candidate.mClass == null || candidate.mClass.equals(type)) {
                if (candidate.mWeaponType == null || candidate.mWeaponType.equals(w)) {
                    abilities.add(candidate);
                }
            }
        }

        Player p = data.mPlayer;

        // The page is one row larger than the rows the abilities fill, e.g. 0 abilities give 9
        // slots and 1 to 9 abilities give 18. Abilities start at slot 9, so 9 abilities need slots 9 to
        // 17 and fit exactly.
        int maxSize = 9 + (9 * (int) Math.ceil(((double) abilities.size()) / 9));
        MenuPage page = new MenuPage(p, name, maxSize);
        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        // The grid has one row fewer than the page, e.g. an 18-slot page gets a one-row grid; with
        // no abilities it has no rows at all and the side-column loop below never reads
        // diagram[0].
        Boolean[][] diagram = new Boolean[(maxSize / 9) - 1][9];
        for (int row = 0; row < diagram.length; row++) {
            for (int col = 0; col < diagram[row].length; col++) {
                diagram[row][col] = true;
            }
        }
        page.setMenuElementDiagram(new MenuItem(background), diagram);
        background = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        bgMeta = background.getItemMeta(); bgMeta.setDisplayName(ChatColor.BLACK + ""); background.setItemMeta(bgMeta);
        diagram = new Boolean[(maxSize / 9) - 1][9];
        for (int row = 0; row < diagram.length; row++) {
            for (int col = 0; col < diagram[row].length; col++) {
                diagram[row][col] = false;
            }
        }
        // Marks the first and last column of each grid row for the light blue pass.
        for (int row = 0; row < diagram.length; row++) {
            diagram[row][0] = true;
            diagram[row][diagram[0].length - 1] = true;
        }
        page.setMenuElementDiagram(new MenuItem(background), diagram);

        // Abilities are placed one per slot from 9 upward, leaving the top row free.
        int h = 9;
        List<String> lore = new ArrayList<>();
        ItemStack air = new ItemStack(Material.BARRIER);
        ItemMeta airMeta = air.getItemMeta(); airMeta.setDisplayName(ChatColor.RED + "None"); air.setItemMeta(airMeta);
        MenuItem menuItem = new MenuItem(air);
        // The None button at slot 0 reports null to the callback, which callers treat as clearing
        // the slot.
        menuItem.setAction(new SkillMenuChooseNone(r)); page.setMenuElement(menuItem, 0);
        for (Ability ability : abilities) {
            lore.clear();
            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta(); meta.setDisplayName(ChatColor.WHITE + ability.mName);
            // Descriptions are wrapped at 35 characters and, unlike the other menus, get no colour
            // prefix.
            for (String l : Utils.getSplitLore(ability.mDescription, 35)) {
                lore.add(l);
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
            MenuItem aItem = new MenuItem(item);
            // Each book carries its own ability, so the callback learns which one was clicked
            // without looking up the slot.
            aItem.setAction(new SkillMenuChooseAbility(r, ability)); page.setMenuElement(aItem, h); h++;
        }

        page.displayMenu();
    }

    public static void openWeaponPalette(PlayerData data, WeaponType w, OnBack onBack) {
    }

    /**
     * Called with the clicked ability, or with null when the player picks None.
     */
    interface OnSpellChoose {
        /**
         * Triggers when the player chooses a spell or none
         */
        void onChoose(Ability a);
    }

    public interface OnBack {
        /**
         * Triggers when the player goes back in the menu
         */
        void onBack();
    }
}
