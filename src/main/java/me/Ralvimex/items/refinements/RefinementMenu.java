/*
 * Builds and opens a 54-slot refinement inventory: the player puts one refineable item in slot 12
 * and up to three donor items in slots 28, 30 and 32. Seven panes in slots 37 to 43 show XP
 * progress, and a button in slot 25 refines on click. The slot checks, the progress panes and the
 * button all read the same MenuSlot objects, so their mSlotItem fields are the shared state. The
 * button's update and its click action each repeat one validation: a donor must match the refined
 * item's family unless it is a refine material, and may be at most four levels higher. A
 * successful click adds the donors' XP, charges their summed coin cost, takes one of each donor,
 * rebuilds the item from its JSON and refreshes every element.
 */
package me.Ralvimex.items.refinements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.items.types.accessories.RPGAccessory;
import me.Ralvimex.player.PlayerData;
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

/**
 * Holds no state of its own; everything a menu needs is created inside openMenu and captured by
 * the lambdas and anonymous classes there.
 */
public class RefinementMenu {
    /**
     * Each call builds fresh slots and closures, which capture plugin, player, menu, refineItem
     * and refinementOffers from this call.
     */
    public static void openMenu(Core plugin, Player player) {
        MenuPage menu = new MenuPage(player, "Refinement Menu", 54);
        ItemStack stack = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName("" + ChatColor.RED);
        // A display name made only of a color code renders blank, so the filler pane shows no name
        // on hover.
        stack.setItemMeta(meta);

        MenuItem grayFill = new MenuItem(stack);
        // Each inner array is one inventory row of nine slots, and true marks a slot that takes
        // this item, so gray is laid over all 54.
        menu.setMenuElementDiagram(grayFill, new Boolean[][] {
                {true,true,true,true,true,true,true,true,true},
                {true,true,true,true,true,true,true,true,true},
                {true,true,true,true,true,true,true,true,true},
                {true,true,true,true,true,true,true,true,true},
                {true,true,true,true,true,true,true,true,true},
                {true,true,true,true,true,true,true,true,true}
        });

        stack = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        meta = stack.getItemMeta();
        meta.setDisplayName("" + ChatColor.RED);
        stack.setItemMeta(meta);

        MenuItem blackFill = new MenuItem(stack);
        // Laid after the gray fill, this diagram marks only the outer ring: the whole top and
        // bottom rows plus the first and last column of the four middle rows.
        menu.setMenuElementDiagram(blackFill, new Boolean[][] {
                {true,true,true,true,true,true,true,true,true},
                {true,false,false,false,false,false,false,false,true},
                {true,false,false,false,false,false,false,false,true},
                {true,false,false,false,false,false,false,false,true},
                {true,false,false,false,false,false,false,false,true},
                {true,true,true,true,true,true,true,true,true}
        });

        List<String> lore = new ArrayList<>();

        stack = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        meta = stack.getItemMeta();
        meta.setDisplayName(Utils.getColor("#53ed56") + "Refineable Item");
        lore.addAll(Arrays.asList(
                Utils.getColor("#a8ffaa") + "Place a Refineable Item here,",
                Utils.getColor("#a8ffaa") + "which will be the item you refine.",
                ""
        ));
        // Each wrapped line gets its own gray prefix, because a color code at the start of one
        // lore line does not carry into the next.
        for (String str : Utils.getSplitLore("Most equipment can be refined to improve their stats, such as Weapons, Armor, and Accessories.", 24)) lore.add(ChatColor.GRAY + str);
        meta.setLore(lore);
        stack.setItemMeta(meta);

        // The lambda checks a stack offered to this slot, returning a red message to refuse it or
        // null to accept it.
        MenuSlot refineItem = new MenuSlot(stack, (stack1) -> {
            RPGItem rpgItem = Utils.getRPGItem(stack1);
            // Accepted only when the item is refineable, is not a refine material and the stack
            // holds exactly one; each failed rule has its own message.
            if (rpgItem != null && rpgItem instanceof RPGRefineable) {
                if (rpgItem instanceof RPGRefineMaterial) return ChatColor.RED + "Bro why are you trying to refine a Refinement Material?";
                if (stack1.getAmount() > 1) return ChatColor.RED + "You can only put 1 of this item in this slot!";
                return null;
            }
            return ChatColor.RED + "This item is not Refineable.";
        });
        menu.setMenuElement(refineItem, 12);

        // Donor slots sit on the fourth row; refinementOffers keeps them in this order for the
        // button's loops.
        int[] refineSlots = new int[] { 28, 30, 32 };
        MenuSlot[] refinementOffers = new MenuSlot[3];
        for (int i = 0; i < refineSlots.length; i++) {
            int slot = refineSlots[i];
            lore.clear();

            stack = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
            meta = stack.getItemMeta();
            meta.setDisplayName(Utils.getColor("#42f5d7") + "Refinement Item");
            lore.addAll(Arrays.asList(
                    Utils.getColor("#8de3d4") + "Place an item that will be used to",
                    Utils.getColor("#8de3d4") + "refine the item specified here.",
                    ""
            ));
            for (String str : Utils.getSplitLore("The Refinement Item should be similar to the type of the item being refined. For example, you can only refine a Weapon using other Weapons.", 24)) lore.add(ChatColor.GRAY + str);
            meta.setLore(lore);
            stack.setItemMeta(meta);

            // Donor slots take any refineable stack of any size, refine materials included; family
            // and level rules are checked only by the button.
            MenuSlot refinementSlot = new MenuSlot(stack, (stack1) -> {
                if (refineItem.mSlotItem == null) return ChatColor.RED + "You need to specify an item to refine first!";
                RPGItem rpgItem = Utils.getRPGItem(stack1);
                if (rpgItem == null || !(rpgItem instanceof RPGRefineable)) return ChatColor.RED + "This item cannot be used to refine.";
                return null;
            });
            menu.setMenuElement(refinementSlot, slot);
            refinementOffers[i] = refinementSlot;
        }

        // square counts 1 through 7 as i walks slots 37 to 43 along the fifth row, giving each
        // progress pane its position.
        int square = 0;
        for (int i = 37; i < 44; i++) {
            square++;
            stack = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
            meta = stack.getItemMeta();
            meta.setDisplayName(Utils.getColor("#52a4d1") + "0" + Utils.getColor("#345ebf") + "/" + Utils.getColor("#52a4d1") + "0 Refinement XP");
            stack.setItemMeta(meta);

            // Copied into an effectively final local because the anonymous class below cannot
            // capture square, which keeps changing.
            int finalSquare = square;
            // update() rebuilds this pane's icon from the current contents of slot 12 each time it
            // is called, for example by menu.updateElements() after a refine.
            MenuItem xpItem = new MenuItem(stack) {
                @Override
                public void update() {
                    RPGItem toRefine = Utils.getRPGItem(refineItem.mSlotItem);
                    // With nothing to refine the pane falls back to dark blue and 0/0, so taking
                    // the item out clears any lit progress.
                    if (toRefine == null) {
                        mIcon.setType(Material.BLUE_STAINED_GLASS_PANE);
                        ItemMeta meta = mIcon.getItemMeta();
                        meta.setDisplayName(Utils.getColor("#23a5d9") + "0" + Utils.getColor("#345ebf") + "/" + Utils.getColor("#23a5d9") + "0 Refinement XP");
                        mIcon.setItemMeta(meta);
                    } else {
                        RPGRefineable refineable = (RPGRefineable) toRefine;
                        RefinementData refinementData = refineable.getRefinementData();

                        int xp = refinementData.mXP;
                        int required = refinementData.getXPRequired();
                        // At max level both numbers show as 0/0; xp/required is then 0.0/0, which
                        // is NaN and fails both comparisons, so the third condition below lights
                        // every pane.
                        if (refinementData.mLevel >= Constants.MAX_REFINEMENT_LEVEL) {
                            xp = 0; required = 0;
                        }

                        ItemMeta meta = mIcon.getItemMeta();
                        meta.setDisplayName(Utils.getColor("#23a5d9") + xp + Utils.getColor("#345ebf") + "/" + Utils.getColor("#23a5d9") + required + " Refinement XP");
                        mIcon.setItemMeta(meta);

                        // Each of the seven squares lights up for roughly one seventh of the required XP
                        double percent = (double) xp / required;
                        // With 30 of 100 XP, percent is 0.3: square 1 (threshold about 0.143) and
                        // square 2 (about 0.286) light, square 3 (about 0.429) does not. The
                        // second condition lights square 1 for any XP above zero, such as 5 of
                        // 100.
                        if (percent >= (0.14285714285714288 * finalSquare) || (percent > 0 && finalSquare == 1) || refinementData.mLevel >= Constants.MAX_REFINEMENT_LEVEL) mIcon.setType(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
                        else mIcon.setType(Material.BLUE_STAINED_GLASS_PANE);
                    }
                }
            };
            menu.setMenuElement(xpItem, i);

            lore.clear();
            stack = new ItemStack(Material.NETHERITE_AXE);
            meta = stack.getItemMeta();
            meta.setDisplayName(Utils.getColor("#6ed8ff") + "Refine Item");
            // HIDE_ENCHANTS keeps the glow enchantment added later out of the tooltip, and the
            // other flags hide the axe's attribute and unbreakable lines.
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE);
            lore.add(ChatColor.GRAY + "No item to refine...");
            meta.setLore(lore);
            stack.setItemMeta(meta);

            // The lore previews a refine, listing the summed XP and coin cost or the first rule
            // that fails; the coin balance is not checked here, only on click.
            MenuItem refineButton = new MenuItem(stack) {
                @Override
                public void update() {
                    ItemMeta meta = mIcon.getItemMeta();
                    // Removing the glow enchantment first means the icon glows only when this pass
                    // reaches the valid branch below.
                    meta.removeEnchant(Enchantment.ARROW_DAMAGE);
                    List<String> lore = new ArrayList<>();

                    RPGItem toRefine = Utils.getRPGItem(refineItem.mSlotItem);
                    if (toRefine != null) {
                        // An empty string means still valid; the first failed rule stores its
                        // message and stops the donor loop.
                        String invalid = "";
                        RPGRefineable rpgRefineable = (RPGRefineable) toRefine;
                        RefinementData refinementData = rpgRefineable.getRefinementData();
                        if (refinementData.mLevel >= Constants.MAX_REFINEMENT_LEVEL) invalid = "Maximum Refinement Achieved";

                        int xp = 0;
                        int coins = 0;

                        // Empty donor slots are skipped, so any one, two or three of the slots may
                        // be filled.
                        for (MenuSlot slot : refinementOffers) {
                            if (!invalid.isEmpty()) break;
                            if (slot.mSlotItem == null) continue;
                            RPGItem rpgItem = Utils.getRPGItem(slot.mSlotItem);
                            // Refine materials skip the family check and can feed any item; other
                            // donors must share the refined item's family, tested as weapon, then
                            // equipment, then accessory.
                            if (!(rpgItem instanceof RPGRefineMaterial)) {
                                if (toRefine instanceof RPGWeapon && !(rpgItem instanceof RPGWeapon)) {
                                    invalid = "Invalid Refinement Items"; break;
                                } else if (toRefine instanceof RPGEquipment && !(rpgItem instanceof RPGEquipment)) {
                                    invalid = "Invalid Refinement Items"; break;
                                } else if (toRefine instanceof RPGAccessory && !(rpgItem instanceof RPGAccessory)) {
                                    invalid = "Invalid Refinement Items."; break;
                                }
                            }

                            // Only donors above the refined item are limited: with the refined
                            // item at level 10, a level-14 donor passes and a level-15 donor
                            // fails.
                            if (rpgItem.mLevel - toRefine.mLevel > 4) {
                                invalid = "Items are too high level"; break;
                            }

                            RPGRefineable refineable = (RPGRefineable) rpgItem;
                            xp += refineable.getRefinementData().getXPGiven();
                            coins += refineable.getRefinementData().getCoinCost();
                        }
                        // xp stays zero when no donor is present or the donors give no XP, so the
                        // button never offers an empty refine.
                        if (xp <= 0 && invalid.isEmpty()) invalid = ChatColor.RED + "No Refinement Items...";
                        if (!invalid.isEmpty()) {
                            lore.add(ChatColor.RED + invalid);
                        } else {
                            if (xp > 0) lore.add(Utils.getColor("#345ebf") + "XP: " + Utils.getColor("#23a5d9") + "+" + xp);
                            if (coins > 0) {
                                // The three counts print from the highest index down, with p, g
                                // and s suffixes, and any zero count is left out.
                                int[] cost = Utils.getCoinCounts(coins);
                                String costString = "";
                                if (cost[2] > 0) costString += Utils.getColor("#c5dde6") + cost[2] + "p, ";
                                if (cost[1] > 0) costString += Utils.getColor("#ffd633") + cost[1] + "g, ";
                                if (cost[0] > 0) costString += Utils.getColor("#ffffff") + cost[0] + "s";
                                lore.add(ChatColor.WHITE + "Cost: " + costString);
                            }
                            lore.add("");
                            lore.add(ChatColor.GREEN + "Click to Refine!");

                            // The enchantment only adds a glint, since HIDE_ENCHANTS keeps it out
                            // of the tooltip.
                            meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
                        }
                    } else {
                        lore.add(ChatColor.GRAY + "No item to refine...");
                    }
                    meta.setLore(lore);
                    mIcon.setItemMeta(meta);
                }
            };
            // The click runs the same checks again instead of trusting the icon, and any failure
            // is sent to the player as a chat message without changing anything.
            refineButton.setAction(new CodeSnip() {
                @Override
                public void run() {
                    RPGItem toRefine = Utils.getRPGItem(refineItem.mSlotItem);
                    if (toRefine == null) {
                        player.sendMessage(ChatColor.RED + "Please specify an item to refine!"); return;
                    }

                    // The cast relies on slot 12's check, which accepts only RPGRefineable items.
                    String invalid = "";
                    RPGRefineable rpgRefineable = (RPGRefineable) toRefine;
                    RefinementData refinementData = rpgRefineable.getRefinementData();
                    if (refinementData.mLevel >= Constants.MAX_REFINEMENT_LEVEL) invalid = "This item has already achieved max Refinement.";

                    int xp = 0;
                    int coins = 0;

                    for (MenuSlot slot : refinementOffers) {
                        if (!invalid.isEmpty()) break;
                        if (slot.mSlotItem == null) continue;
                        RPGItem rpgItem = Utils.getRPGItem(slot.mSlotItem);
                        if (!(rpgItem instanceof RPGRefineMaterial)) {
                            if (toRefine instanceof RPGWeapon && !(rpgItem instanceof RPGWeapon)) {
                                invalid = "Invalid Refinement Items"; break;
                            } else if (toRefine instanceof RPGEquipment && !(rpgItem instanceof RPGEquipment)) {
                                invalid = "Invalid Refinement Items"; break;
                            } else if (toRefine instanceof RPGAccessory && !(rpgItem instanceof RPGAccessory)) {
                                invalid = "Invalid Refinement Items."; break;
                            }
                        }

                        if (rpgItem.mLevel - toRefine.mLevel > 4) {
                            invalid = "One of your items is more than 4 levels above the refined item!"; break;
                        }

                        RPGRefineable refineable = (RPGRefineable) rpgItem;
                        xp += refineable.getRefinementData().getXPGiven();
                        coins += refineable.getRefinementData().getCoinCost();
                    }
                    // As in the preview, nothing is refined unless the donors give positive XP.
                    if (xp <= 0 && invalid.isEmpty()) invalid = "Please specify which Refinement Items you would like to use.";
                    if (!invalid.isEmpty()) {
                        player.sendMessage(ChatColor.RED + invalid); return;
                    }

                    // Coins are checked only here; the balance must cover the summed cost of every
                    // donor, or nothing changes.
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    if (data.mCoins >= coins) {
                        // prevLevel is taken before updateLevel() applies the added XP, so the
                        // level-up sound plays only when a level was actually gained.
                        int prevLevel = refinementData.mLevel;
                        refinementData.mXP += xp; refinementData.updateLevel();
                        data.mCoins -= coins; data.updateCoinPurse();
                        // Each non-empty donor slot loses exactly one item whatever its stack
                        // size, and a slot emptied this way is set to null so later loops skip it.
                        for (MenuSlot slot : refinementOffers) {
                            ItemStack item = slot.mSlotItem;
                            if (item == null) continue;
                            item.setAmount(item.getAmount() - 1);
                            if (item.getAmount() <= 0) slot.mSlotItem = null;
                        }

                        // The new refinement data is written into the item's JSON, the item
                        // manager builds a fresh RPGItem from it, and that item's ItemStack
                        // replaces the one in slot 12.
                        toRefine.mJson.add("refinement", refinementData.getAsJsonObject());
                        RPGItem newRefined = plugin.mItemManager.constructItem(toRefine.mJson);
                        refineItem.mSlotItem = newRefined.updateItemStack(refineItem.mSlotItem);

                        if (prevLevel < refinementData.mLevel) {
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
                        }
                        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 1f, 1f);
                        player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 1.15f);

                        // Refreshing after the changes redraws the progress panes and the button
                        // from the new slot contents.
                        menu.updateElements();
                    } else {
                        player.sendMessage(ChatColor.RED + "Not enough coins!");
                    }
                }
            });

            menu.setMenuElement(refineButton, 25);
        }

        // Shown only after every element is placed, so the player first sees the complete layout.
        menu.displayMenu();
    }
}
