/*
 * Builds and redraws the 54-slot chest menus in which a player levels skills, binds skills to a
 * weapon's skill palette, and binds passive skills. One SkillMenu object holds the state for a
 * session: the selected skill, the current MenuState and the page of the skill grid. Click
 * handlers change that state and then call one of the three open methods, which rebuild the page
 * from scratch. Each open method sets the state, lays glass-pane filler, calls createSkillBox for
 * the skill grid and shared buttons, adds its own panel and displays the page. The skill list is
 * fixed at construction from the player's SkillCollection and filtered again for the current view
 * on every draw.
 */
package me.Ralvimex.abilities.core.refactor.menu;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillCollection;
import me.Ralvimex.abilities.core.refactor.SkillData;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillPalette;
import me.Ralvimex.abilities.core.refactor.SkillUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SkillMenu {

    /**
     * Which of the three views is drawn. filterSkills and every click handler in createSkillBox
     * branch on it, so a grid or arrow click re-opens the same view it came from.
     */
    public enum MenuState {
        MENU,
        PALETTES,
        PASSIVES;
    }

    private final Core mPlugin;

    private final Player mPlayer;
    private final ClassType mClassType;
    private final WeaponType mWeaponType;
    private final SkillPalette mSkillPalette;
    private final SkillCollection mCollection;
    /**
     * Run by the Exit button that createSkillBox adds to every view; what it does is left entirely
     * to the caller.
     */
    private final Runnable mOnBack;
    private final String mMenuName;
    /**
     * Chosen once in the constructor from the initial state and never reassigned. Switching views
     * with the palette button filters this same list again rather than loading a different one.
     */
    private final List<Skill> mSkills;
    /**
     * The skill last clicked in the grid, or null. Binding it to a palette or passive slot sets it
     * back to null, and filterSkills clears it when the current view hides that skill.
     */
    private Skill mSkill;
    private MenuState mMenuState = MenuState.MENU;
    /**
     * The view requested at construction. When it was PALETTES the switch-view button is never
     * drawn, so such a menu can only show the palette view.
     */
    private MenuState mInitialState;


    /**
     * Zero-based page of the skill grid, twelve skills per page. The arrow buttons move it by one,
     * and it is not reset when the view changes.
     */
    private int mSkillPage = 0;

    public SkillMenu(Core plugin, Player player, ClassType classType, WeaponType weaponType, Runnable onBack) {
        this(plugin, player, classType, weaponType, onBack, MenuState.MENU);
    }

    /**
     * The state argument is stored as the initial state and picks the skill source, but mMenuState
     * stays MENU until one of the open methods runs. Nothing is displayed until the caller invokes
     * an open method.
     */
    public SkillMenu(Core plugin, Player player, ClassType classType, WeaponType weaponType, Runnable onBack, MenuState state) {
        mPlugin = plugin;
        mPlayer = player;
        mClassType = classType;
        mWeaponType = weaponType;
        mOnBack = onBack;
        mInitialState = state;

        // Title rule: with both class and weapon the specialization name is used, with only one of
        // them that one's name, and with neither the literal "Default".
        if (classType != null) {
            if (mWeaponType != null) {
                mMenuName = classType.getSpecializationName(mWeaponType);
            } else {
                mMenuName = classType.getName();
            }
        } else {
            if (mWeaponType != null) {
                mMenuName = mWeaponType.getName();
            } else {
                mMenuName = "Default";
            }
        }

        // Assumes the player manager already holds data for this player. openSkillMenu fetches the
        // same collection again on each draw.
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        mCollection = data.getSkillCollection();

        // Skill source by initial state: PALETTES takes the weapon's skills, PASSIVES takes the
        // whole collection, and MENU takes the class and weapon filtered list.
        if (state == MenuState.PALETTES) {
            mSkills = mCollection.getSkills(weaponType);
        } else if (state == MenuState.PASSIVES) {
            mSkills = mCollection.getSkills();
        } else {
            mSkills = mCollection.filterSkills(classType, weaponType);
        }

        // Without a weapon type the palette stays null. openPaletteMenu reads both mWeaponType and
        // mSkillPalette, so the palette view needs a weapon type, and the switch button is only
        // drawn when one is set.
        if (mWeaponType != null) {
            mSkillPalette = data.getSkillPalette(mWeaponType);
        } else {
            mSkillPalette = null;
        }
    }

    /**
     * Returns a new list and never changes the input. Traced per state: MENU keeps every skill;
     * PALETTES drops every passive; PASSIVES drops every non-passive and every passive that is
     * always active. A skill that isAlwaysActive but not passive falls only under the non-passive
     * rule.
     */
    private List<Skill> filterSkills(List<Skill> skills) {
        List<Skill> filtered = new ArrayList<>();
        for (Skill skill : skills) {
            if ((skill.isPassive() && (mMenuState == MenuState.PALETTES || (skill.isAlwaysActive() && mMenuState != MenuState.MENU))) || (!skill.isPassive() && mMenuState == MenuState.PASSIVES)) {
                // A selected skill that the current view hides is dropped here, so a palette or
                // passive slot cannot be given a skill the view never showed.
                if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
                    mSkill = null;
                }
                continue;
            }
            filtered.add(skill);
        }

        return filtered;
    }

    /**
     * Draws the parts shared by all three views: the twelve-skill grid in columns 0 to 2, page
     * arrows, the view switch button and Exit. Filtering runs again on each call, so the page
     * count follows the current view.
     */
    private void createSkillBox(MenuPage page) {
        int col = 0;
        int row = 1;
        // The page index is turned into a list offset; for example page 2 starts at skill index
        // 24.
        int startingIndex = mSkillPage * 12;
        List<Skill> skills = filterSkills(mSkills);
        // Stops after twelve skills or at the end of the filtered list. If mSkillPage points past
        // the end, no skill icons are drawn.
        for (int i = startingIndex; i < startingIndex + 12 && i < skills.size(); i++) {
            Skill skill = skills.get(i);
            ItemStack icon = skill.getIcon(false);
            if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
                // The enchantment only supplies the glint that marks the selected skill;
                // HIDE_ENCHANTS below keeps its name out of the tooltip.
                icon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
            }
            // The stack size shows the skill level. It is clamped to 1, so a level-0 skill still
            // appears as a single item.
            icon.setAmount(Math.max(1, skill.getSkillData().getSkillLevel()));
            // editMeta applies the change to the icon straight away. The status line is appended
            // to the lore the icon already carries from getIcon.
            icon.editMeta(m -> {
                m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                List<String> lore = m.getLore();
                lore.add("");
                if (mSkill != null && skill.getSkillId().equals(mSkill.getSkillId())) {
                    lore.add(ChatColor.GREEN + "Selected");
                } else {
                    lore.add(ChatColor.GOLD + "Click to select this skill");
                }
                m.setLore(lore);
            });
            MenuItem menuItem = new MenuItem(icon);
            // Selecting only records the skill and redraws the same view. Binding or levelling
            // happens through the buttons each view adds.
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    mSkill = skill;

                    if (mMenuState == MenuState.PALETTES) {
                        openPaletteMenu();
                    } else if (mMenuState == MenuState.PASSIVES) {
                        openPassiveMenu();
                    } else {
                        openSkillMenu();
                    }

                    mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
                }
            });
            // Slot is 9 × row + column. For example the fifth skill on a page (row 2, column 1)
            // lands in slot 19, and the twelfth in slot 38.
            page.setMenuElement(menuItem, 9 * row + col);

            // After three icons the column returns to 0 and the row advances, giving four rows of
            // three.
            if (++col >= 3) {
                row++;
                col = 0;
            }
        }

        // The next arrow appears only if at least one skill lies beyond this page. For example 13
        // skills on page 0 gives nextIndex 12 < 13, so it is shown.
        int nextIndex = startingIndex + 12;
        if (nextIndex < skills.size()) {
            ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    mSkillPage++;

                    if (mMenuState == MenuState.PALETTES) {
                        openPaletteMenu();
                    } else if (mMenuState == MenuState.PASSIVES) {
                        openPassiveMenu();
                    } else {
                        openSkillMenu();
                    }

                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                }
            });
            page.setMenuElement(nextItem, 47);
        }

        // The previous arrow appears on any page after the first, because startingIndex - 12 is
        // negative only on page 0.
        int prevIndex = startingIndex - 12;
        if (prevIndex >= 0) {
            ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
            ItemMeta nextMeta = nextArrow.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
            nextArrow.setItemMeta(nextMeta);
            MenuItem nextItem = new MenuItem(nextArrow);
            nextItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    mSkillPage--;

                    if (mMenuState == MenuState.PALETTES) {
                        openPaletteMenu();
                    } else if (mMenuState == MenuState.PASSIVES) {
                        openPassiveMenu();
                    } else {
                        openSkillMenu();
                    }

                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                }
            });
            page.setMenuElement(nextItem, 45);
        }

        // The switch button toggles between the skill view and the palette view. The passive view
        // only reaches this code when a weapon type is set, and there its click opens the palette
        // view.
        if (mWeaponType != null && mInitialState != MenuState.PALETTES) {
            ItemStack paletteIcon = new ItemStack(Material.WRITABLE_BOOK);
            paletteIcon.editMeta(m -> {
                List<String> lore = new ArrayList<>();
                if (mMenuState == MenuState.PALETTES) {
                    m.setDisplayName(Utils.getColor("#b76bff") + "Switch to " + mMenuName + " Skill Menu");
                    for (String str : Utils.getSplitLore("Switches to the " + mMenuName + " Skill Menu, allowing you to level and upgrade your skills in this category.", 25)) {
                        lore.add(ChatColor.WHITE + str);
                    }
                } else {
                    m.setDisplayName(Utils.getColor("#b76bff") + "Switch to " + mWeaponType.getName() + " Palette Menu");
                    for (String str : Utils.getSplitLore("Switches to the Palette Menu, allowing you to assign skills to your " + mWeaponType.getName() + " Skill Palette", 25)) {
                        lore.add(ChatColor.WHITE + str);
                    }
                }
                m.setLore(lore);
            });
            MenuItem paletteButton = new MenuItem(paletteIcon);
            paletteButton.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // From the palette view this goes back to the levelling view; from either
                    // other view it opens the palette view.
                    if (mMenuState == MenuState.PALETTES) {
                        openSkillMenu();
                    } else {
                        openPaletteMenu();
                    }
                    mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1f, 0.85f);
                }
            });
            page.setMenuElement(paletteButton, 16);
        }

        // Slot 8 is left free by the levelling view's filler. In the other two views the filler
        // covers it and the Exit button is set there afterwards.
        ItemStack exit = new ItemStack(Material.BARRIER);
        exit.editMeta(m -> {
            m.setDisplayName(ChatColor.RED + "Exit");
        });
        MenuItem exitItem = new MenuItem(exit);
        exitItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                mOnBack.run();
            }
        });
        page.setMenuElement(exitItem, 8);
    }

    /**
     * Binds skills to the collection's passive slots. The grid shows only passives that are not
     * always active, and the panel on the right lists one button per passive slot.
     */
    public void openPassiveMenu() {
        mMenuState = MenuState.PASSIVES;

        MenuPage page = new MenuPage(mPlayer, "Passives Palette Menu", 54);

        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        // Black border: the top and bottom rows, plus columns 3, 6 and 8 in rows 1 to 4. This
        // separates the grid (columns 0 to 2) from the slot panel (columns 4 and 5) and the switch
        // button (slot 16).
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{true, true, true, true, true, true, true, true, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {true, true, true, true, true, true, true, true, true}});

        ItemStack empty1 = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta1 = empty1.getItemMeta();
        meta1.setDisplayName("" + ChatColor.BLACK);
        empty1.setItemMeta(meta1);
        // Gray panes fill columns 4 and 5 of rows 1 to 4, the area where the passive slot buttons
        // are placed below.
        page.setMenuElementDiagram(new MenuItem(empty1), new Boolean[][]{{false, false, false, false, false, false, false, false, false},
                                                                         {false, false, false, false, true, true, false, false, false},
                                                                         {false, false, false, false, true, true, false, false, false},
                                                                         {false, false, false, false, true, true, false, false, false},
                                                                         {false, false, false, false, true, true, false, false, false},
                                                                         {false, false, false, false, false, false, false, false, false}});

        // The filler is laid before createSkillBox. Its arrows (slots 45 and 47) and Exit (slot 8)
        // go on slots the black border also covers.
        createSkillBox(page);

        // One lore list is shared by all slot buttons. It is filled inside editMeta, which runs
        // immediately, and cleared at the end of each iteration.
        List<String> lore = new ArrayList<>();
        int row = 1;
        int col = 4;
        boolean sneak = false;
        // There is one button per entry of the passives array. They fill columns 4 and 5 two per
        // row from row 1, so four passives give slots 13, 14, 22 and 23.
        for (int i = 0; i < mCollection.getPassives().length; i++) {
            Skill paletteSkill = mCollection.getPassive(i);
            ItemStack triggerIcon = new ItemStack(Material.BOOK);
            if (paletteSkill != null) {
                triggerIcon.setType(Material.ENCHANTED_BOOK);
            }

            // Copied into an effectively final local so the lambda and the click handler capture
            // this iteration's index.
            int _i = i;
            triggerIcon.editMeta(m -> {
                m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                m.setCustomModelData(-1);

                // The title passes the one-based slot number through Utils.getAryWord.
                m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + Utils.getAryWord(_i + 1) + Utils.getColor("#00a2ff") + " Passive");

                if (paletteSkill == null) {
                    lore.add(ChatColor.RED + "No Passive assigned!");
                } else {
                    lore.add(Utils.getColor("#00ff66") + " Passive Bound: " + Utils.getColor("#d885ff") + paletteSkill.getName());
                }

                // The footer hint follows the click rule: place the selected skill if there is
                // one, otherwise offer to clear a filled slot. An empty slot with no selection
                // gets no hint.
                if (mSkill != null) {
                    lore.add("");
                    lore.add(ChatColor.YELLOW + "Click to place " + mSkill.getName() + " into this slot");
                } else if (paletteSkill != null) {
                    lore.add("");
                    lore.add(ChatColor.RED + "Click to clear slot");
                }

                m.setLore(lore);
            });
            MenuItem menuItem = new MenuItem(triggerIcon);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // With no selection, a filled slot is cleared and an empty one produces an
                    // error message. With a selection, the skill is written into the slot,
                    // replacing any earlier binding, and the selection is dropped.
                    if (mSkill == null) {
                        if (mCollection.getPassive(_i) != null) {
                            mCollection.setPassive(_i, null);
                            openPassiveMenu();
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                        } else {
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have a skill selected!");
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                        }
                    } else {
                        mCollection.setPassive(_i, mSkill);
                        mSkill = null;
                        openPassiveMenu();
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
                        mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                    }
                }
            });
            // Layout matches the gray panes: column 4, then column 5, then the next row.
            page.setMenuElement(menuItem, 9 * row + col);

            if (++col >= 6) {
                row++;
                col = 4;
            }

            sneak = !sneak;
            lore.clear();
        }

        page.displayMenu();
    }

    /**
     * Binds active skills to the eight palette slots of mWeaponType. It needs a non-null weapon
     * type and palette, which the constructor only sets when a weapon type is passed.
     */
    public void openPaletteMenu() {
        mMenuState = MenuState.PALETTES;

        MenuPage page = new MenuPage(mPlayer, mWeaponType.getName() + " Palette Menu", 54);

        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{true, true, true, true, true, true, true, true, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {false, false, false, true, false, false, true, false, true},
                                                                         {true, true, true, true, true, true, true, true, true}});

        createSkillBox(page);

        List<String> lore = new ArrayList<>();
        int row = 1;
        int col = 4;
        boolean sneak = false;
        // Eight buttons cover four triggers, each with and without sneak. trigger = i / 2, and
        // sneak alternates false/true, so the palette index is i / 2 plus 4 when sneaking. Traced:
        // i = 0 gives index 0, i = 1 gives index 4, i = 2 gives index 1, i = 3 gives index 5, so
        // indices 0 to 3 are plain and 4 to 7 are sneak.
        for (int i = 0; i < 8; i++) {
            AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(i / 2);
            Skill paletteSkill = mSkillPalette.getSkill(i / 2 + (sneak ? 4 : 0));
            ItemStack triggerIcon = new ItemStack(Material.PAPER);
            if (paletteSkill != null) {
                // As in the grid, the enchantment only adds a glint, here to mark a filled slot,
                // and its tooltip line is hidden.
                triggerIcon.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
            }
            boolean _sneak = sneak;
            // The custom model data comes from the bound skill's role, or is 4 for an empty slot,
            // so the resource pack can draw the slot accordingly.
            triggerIcon.editMeta(m -> {
                m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                if (paletteSkill != null) {
                    m.setCustomModelData(paletteSkill.getRole().getCustomModelData());
                } else {
                    m.setCustomModelData(4);
                }
                if (_sneak) {
                    m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + "Sneak + " + trigger.getInputName() + Utils.getColor("#00a2ff") + " Skill");
                } else {
                    m.setDisplayName(Utils.getColor("#00a2ff") + "Bind " + Utils.getColor("#7acfff") + trigger.getInputName() + Utils.getColor("#00a2ff") + " Skill");
                }

                if (paletteSkill == null) {
                    lore.add(ChatColor.RED + "No Skill assigned!");
                } else {
                    lore.add(Utils.getColor("#00ff66") + " Skill Bound: " + Utils.getColor("#d885ff") + paletteSkill.getName());
                    lore.add("");
                    lore.add(ChatColor.WHITE + "To cast this Skill Slot [w/ " + mWeaponType.getName() + "]:");
                }

                m.setLore(lore);

                // The legacy lore just set is read back as Adventure components so keybind
                // components can be appended. Those show the key actually bound on the player's
                // client rather than a fixed key name.
                List<Component> loreComponents = m.lore();
                if (paletteSkill != null) {
                    // Every bound slot starts with the swap-offhand key followed by a plus, since
                    // each cast combination begins with it.
                    Component component = ((TextComponent) ((TextComponent) ((TextComponent) ((TextComponent) Component.empty().append(Component.text("  Swap Key ["))).append(Component.keybind("key.swapOffhand"))).append(Component.text("]"))).color(TextColor.fromHexString("#8fd2ff")))
                            .append(Component.text(" + ", TextColor.fromHexString("#00a2ff")));
                    // Sneak slots take two lines: swap plus sneak on the first, and the trigger
                    // key on its own indented line. Plain slots put swap plus trigger on one line.
                    // Italic is switched off because client lore is italic by default.
                    if (_sneak) {
                        component = component.append(((TextComponent) ((TextComponent) ((TextComponent) Component.text("Sneak [").append(Component.keybind("key.sneak"))).append(Component.text("]"))).color(TextColor.fromHexString("#8fd2ff")))
                                .append(Component.text(" + ", TextColor.fromHexString("#00a2ff"))));
                        loreComponents.add(component.decoration(TextDecoration.ITALIC, false));

                        loreComponents.add(((TextComponent) Component.empty().append(((TextComponent) ((TextComponent) Component.text("  " + trigger.getInputName() + " [").append(Component.keybind(trigger.getKeybind()))).append(Component.text("]"))).color(TextColor.fromHexString("#8fd2ff")))).decoration(TextDecoration.ITALIC, false));
                    } else {
                        component = component.append(((TextComponent) ((TextComponent) Component.text(trigger.getInputName() + " [").append(Component.keybind(trigger.getKeybind()))).append(Component.text("]"))).color(TextColor.fromHexString("#8fd2ff")));
                        loreComponents.add(component.decoration(TextDecoration.ITALIC, false));
                    }
                }

                // The same placement and clear hints as the passive view, built as coloured
                // components so they follow the keybind lines.
                if (mSkill != null) {
                    loreComponents.add(Component.empty());
                    loreComponents.add(Component.text("Click to place " + mSkill.getName() + " into this slot", TextColor.fromHexString("#fff269")).decoration(TextDecoration.ITALIC, false));
                } else if (paletteSkill != null) {
                    loreComponents.add(Component.empty());
                    loreComponents.add(Component.text("Click to clear slot", TextColor.fromHexString("#ff6257")).decoration(TextDecoration.ITALIC, false));
                }

                m.lore(loreComponents);
            });
            // Uses the same click rule as the passive slots. The palette index is recomputed from
            // the captured i and sneak flag, so it matches the slot the icon showed.
            int _i = i;
            MenuItem menuItem = new MenuItem(triggerIcon);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    if (mSkill == null) {
                        if (mSkillPalette.getSkill(_i / 2 + (_sneak ? 4 : 0)) != null) {
                            mSkillPalette.setSkill(_i / 2 + (_sneak ? 4 : 0), null);
                            openPaletteMenu();
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                        } else {
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have a skill selected!");
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                        }
                    } else {
                        mSkillPalette.setSkill(_i / 2 + (_sneak ? 4 : 0), mSkill);
                        mSkill = null;
                        openPaletteMenu();
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.85f);
                        mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.9f);
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
                    }
                }
            });
            page.setMenuElement(menuItem, 9 * row + col);

            // Two buttons per row, so each row holds one trigger: the plain slot in column 4 and
            // the sneak slot in column 5.
            if (++col >= 6) {
                row++;
                col = 4;
            }

            sneak = !sneak;
            lore.clear();
        }

        page.displayMenu();
    }

    /**
     * Levelling view. It draws the grid and, when a skill is selected, add and remove buttons,
     * available upgrades and the reset button. The title shows the current point total.
     */
    public void openSkillMenu() {
        mMenuState = MenuState.MENU;

        // Points and the collection are read once per draw and captured by the click handlers.
        // Every successful change reopens this view, so the next set of handlers sees the updated
        // total.
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        SkillCollection cache = data.getSkillCollection();
        int skillPoints = cache.getSkillPoints();

        MenuPage page = new MenuPage(mPlayer, mMenuName + " Skill Menu [" + skillPoints + " Points]", 54);

        ItemStack empty = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = empty.getItemMeta();
        meta.setDisplayName("" + ChatColor.BLACK);
        empty.setItemMeta(meta);
        // Filler: the top row except slot 8 (Exit), column 3 down to the bottom row, the
        // bottom-left row, and a divider along row 2 from column 3. The divider separates the
        // level buttons (slots 13 and 14) from the upgrade area in rows 3 to 5.
        page.setMenuElementDiagram(new MenuItem(empty), new Boolean[][]{{true, true, true, true, true, true, true, true, false},
                                                                         {false, false, false, true, false, false, false, false, false},
                                                                         {false, false, false, true, true, true, true, true, true},
                                                                         {false, false, false, true, false, false, false, false, false},
                                                                         {false, false, false, true, false, false, false, false, false},
                                                                         {true, true, true, true, false, false, false, false, false}});

        createSkillBox(page);

        // The level and upgrade panel exists only while a skill is selected.
        if (mSkill != null) {
            SkillData skillData = mSkill.getSkillData();

            ItemStack addIcon = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
            addIcon.editMeta(m -> {
                m.setDisplayName(ChatColor.GREEN + "[+] Add Skill Level");
                List<String> lore = new ArrayList<>();

                // At max level the add button only lists current values. Otherwise each multiplier
                // is shown at the current level and the next one, for example Lv. 2 ⇒ 3 with
                // getIntSkillMultiplier at 2 and 3.
                if (skillData.getSkillLevel() >= mSkill.getMaxSkillLevel()) {
                    lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel());

                    // Add the information to the lore
                    for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
                        lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + multiplier.getHitCountAsStringOptional() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "%");
                    }
                } else {
                    lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel() + " \u21d2 " + (skillData.getSkillLevel() + 1) + ChatColor.GREEN + " \u2191");

                    // Add the information to the lore
                    for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
                        lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + multiplier.getHitCountAsStringOptional() + ": "
                                         + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "% \u21d2 "
                                         + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel() + 1) + "%" + ChatColor.GREEN + " \u2191");
                    }

                    lore.add("");
                    lore.add(" " + Utils.getColor("#ffb300") + "-1" + Utils.getColor("#db4d00") + " Skill Point");
                }

                m.setLore(lore);
            });
            MenuItem addItem = new MenuItem(addIcon);
            // A level is added only with at least one point and below the max. One point moves
            // from the collection into the skill's level, and the view is redrawn.
            addItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    if (skillPoints > 0) {
                        if (skillData.getSkillLevel() < mSkill.getMaxSkillLevel()) {
                            skillData.setSkillLevel(skillData.getSkillLevel() + 1);
                            cache.setSkillPoints(skillPoints - 1);
                            openSkillMenu();
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.25f);
                        } else {
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "This skill has reached its maximum level!");
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                        }
                    } else {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "You do not have enough Skill Points!");
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                    }
                }
            });
            page.setMenuElement(addItem, 14);

            // The remove button mirrors the add button: a preview down to level - 1 and a +1 point
            // refund. At level 0 it just shows the current values.
            ItemStack removeIcon = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            removeIcon.editMeta(m -> {
                m.setDisplayName(ChatColor.RED + "[-] Remove Skill Level");
                List<String> lore = new ArrayList<>();

                if (skillData.getSkillLevel() <= 0) {
                    lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel());

                    // Add the information to the lore
                    for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
                        lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + ": " + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "%");
                    }
                } else {
                    lore.add(" " + Utils.getColor("#00a2ff") + "Skill Level: " + Utils.getColor("#7acfff") + skillData.getSkillLevel() + " \u21d2 " + (skillData.getSkillLevel() - 1) + ChatColor.RED + " \u2193");

                    // Add the information to the lore
                    for (SkillMultiplier multiplier : mSkill.getSkillMultipliers()) {
                        lore.add(Utils.getColor("#7acfff") + " " + multiplier.getName() + ": "
                                         + Utils.getColor("#a6deff") + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel()) + "% \u21d2 "
                                         + mSkill.getIntSkillMultiplier(multiplier, skillData.getSkillLevel() - 1) + "%" + ChatColor.RED + " \u2193");
                    }

                    lore.add("");
                    lore.add(" " + Utils.getColor("#ffb300") + "+1" + Utils.getColor("#db4d00") + " Skill Point");
                }

                m.setLore(lore);
            });
            MenuItem removeItem = new MenuItem(removeIcon);
            // Any level above zero can be removed, and each removal returns exactly one point.
            removeItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    if (skillData.getSkillLevel() > 0) {
                        skillData.setSkillLevel(skillData.getSkillLevel() - 1);
                        cache.setSkillPoints(skillPoints + 1);
                        openSkillMenu();
                        mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.1f);
                    } else {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "That skill does not have any Skill Levels!");
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                    }
                }
            });
            page.setMenuElement(removeItem, 13);

            // Only upgrades the player can use and whose tier is above zero are drawn.
            for (SkillUpgrade upgrade : mSkill.getUpgrades()) {
                if (upgrade.canUse(mPlayer)) {
                    int tier = upgrade.getTier();
                    if (tier > 0) {
                        // Try the tier's slot, then the bottom row, then the row between
                        int slot = 31 + (tier - 1) * 2;
                        if (page.getMenuElement(slot) != null) {
                            slot += 18;
                            if (page.getMenuElement(slot) != null) {
                                slot -= 9;
                                if (page.getMenuElement(slot) != null) {
                                    FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "Something went wrong while looking for a slot for an upgrade! Please report this ASAP: " + upgrade.getId() + " ; slot: " + slot);
                                    continue;
                                }
                            }
                        }

                        ItemStack icon = upgrade.getIcon(mSkill.getName());
                        if (mSkill.isUpgradeActive(upgrade.getId())) {
                            icon.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 1);
                            icon.editMeta(m -> {
                                List<String> lore = m.getLore();
                                lore.add("");
                                lore.add(ChatColor.RED + "Click to unlearn");
                                m.setLore(lore);
                            });
                        } else {
                            // The tier's required level comes from UPGRADE_TIER_LEVELS at index
                            // tier - 1. It decides whether the learn hint or the requirement line
                            // is shown.
                            int requiredLevel = Skill.UPGRADE_TIER_LEVELS[tier - 1];

                            if (mSkill.getSkillData().getSkillLevel() >= requiredLevel) {
                                icon.editMeta(m -> {
                                    List<String> lore = m.getLore();
                                    lore.add("");
                                    lore.add(ChatColor.GREEN + "Click to learn");
                                    m.setLore(lore);
                                });
                            } else {
                                icon.editMeta(m -> {
                                    List<String> lore = m.getLore();
                                    lore.add("");
                                    lore.add(ChatColor.RED + "Requires " + mSkill.getName() + " Skill Lv. " + requiredLevel);
                                    m.setLore(lore);
                                });
                            }
                        }

                        MenuItem upgradeItem = new MenuItem(icon);
                        // A click on an active upgrade clears its tier. Otherwise the level
                        // requirement is checked again at click time before the upgrade is set for
                        // its tier; a failed check only plays a sound.
                        upgradeItem.setAction(new CodeSnip() {
                            @Override
                            public void run() {
                                if (mSkill.isUpgradeActive(upgrade.getId())) {
                                    mSkill.setUpgradeInTier(null, tier);
                                    mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.85f);
                                    mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1f, 0.85f);
                                    openSkillMenu();
                                } else {
                                    int requiredLevel = Skill.UPGRADE_TIER_LEVELS[tier - 1];
                                    if (mSkill.getSkillData().getSkillLevel() >= requiredLevel) {
                                        mSkill.setUpgradeInTier(upgrade, tier);
                                        mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.15f);
                                        mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1f, 1.5f);
                                        openSkillMenu();
                                    } else {
                                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.75f);
                                    }
                                }
                            }
                        });
                        page.setMenuElement(upgradeItem, slot);
                    }
                }
            }
        }

        // Built from every skill in mSkills with a level above zero when the page is drawn. The
        // tooltip and the click handler use the same list.
        List<Skill> toReset = new ArrayList<>();
        for (Skill skill : mSkills) {
            if (skill.getSkillData().getSkillLevel() > 0) {
                toReset.add(skill);
            }
        }

        ItemStack resetIcon = new ItemStack(Material.TNT);
        resetIcon.editMeta(m -> {
            m.setDisplayName(ChatColor.RED + "Reset Skills");
            List<String> lore = new ArrayList<>();
            for (String str : Utils.getSplitLore("Resets all of your Skill Levels in this Skill Category.", 25)) {
                lore.add(ChatColor.WHITE + str);
            }
            lore.add("");
            if (toReset.size() > 0) {
                lore.add(ChatColor.WHITE + "This will affect:");
                for (Skill skill : toReset) {
                    lore.add(ChatColor.WHITE + " - " + Constants.SKILL_COLOR + skill.getName() + " [Lv. " + skill.getSkillData().getSkillLevel() + "]");
                }
            } else {
                lore.add(ChatColor.GRAY + "No Skills will be affected...");
            }

            m.setLore(lore);
        });
        MenuItem resetItem = new MenuItem(resetIcon);
        // For each listed skill, its level is read and added back to the points before reset() is
        // called on its data. For example levels 3 and 2 with 5 points give 10 points.
        resetItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                if (toReset.size() > 0) {
                    for (Skill skill : toReset) {
                        SkillData skillData = skill.getSkillData();
                        cache.setSkillPoints(cache.getSkillPoints() + skillData.getSkillLevel());
                        skill.getSkillData().reset();
                    }
                    openSkillMenu();
                    mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 0.75f);
                    mPlayer.playSound(mPlayer.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1f, 1.5f);
                } else {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "There are no Skills to reset!");
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 2f, 0f);
                }
            }
        });
        // Slot 17 is the right end of row 1, left free by the filler.
        page.setMenuElement(resetItem, 17);

        page.displayMenu();
    }
}
