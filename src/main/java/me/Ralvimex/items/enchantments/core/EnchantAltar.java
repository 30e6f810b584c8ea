/*
 * Builds an enchanting altar's menu and enchants an item once the right offerings are placed. Each
 * altar maps its enchantments to required ingredients, and keeps the same keys in a list that
 * decides which enchantment goes in which of four info slots. openMenu wires one item slot, three
 * offering slots and an enchant button. The button's update and its click action both close over
 * those slots and call getEnchantment to find the enchantment the current offerings satisfy. A
 * click then checks the item type, takes the offerings, tags a copy of the item with the
 * enchantment's JSON and hands the item to the enchantment's enchantItem, whose callback gives the
 * result to the player.
 */
package me.Ralvimex.items.enchantments.core;

import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.types.ItemType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantAltar {
    public final String mId;
    public final String mName;
    public final Core mPlugin;
    public final Location mLoc;
    /**
     * Maps each enchantment to its required offerings. An enchantment whose list is empty can
     * never be returned by getEnchantment.
     */
    public final Map<RPGEnchantment, List<EnchantIngredient>> mIngredients;
    /**
     * Holds the same keys as mIngredients, in the map's iteration order, so openMenu can put the
     * i-th enchantment in the i-th info slot.
     */
    public final List<RPGEnchantment> mEnchantments = new ArrayList<>();

    public EnchantAltar(String id, String name, Core plugin, Location loc, Map<RPGEnchantment, List<EnchantIngredient>> ingredients) {
        mId = id;
        mName = name;
        mPlugin = plugin;
        mLoc = loc;
        mIngredients = ingredients;

        for (RPGEnchantment enchant : ingredients.keySet()) {
            mEnchantments.add(enchant);
        }
    }

    /**
     * Returns true when any ingredient not yet matched (still non-null) has this item's id and
     * needs no more than the given stack size.
     */
    private boolean contains(EnchantIngredient[] ingredients, RPGItem rpgItem, int amount) {
        for (EnchantIngredient ingredient : ingredients)
            if (ingredient != null)
                if (ingredient.isSufficient(rpgItem, amount))
                    return true;
        return false;
    }

    private RPGEnchantment getEnchantment(MenuSlot[] enchantOffers) {
        for (RPGEnchantment ench : mIngredients.keySet()) {
            // Builds a fresh array for each enchantment, so nulling matched entries below never
            // changes the stored lists.
            EnchantIngredient[] ingredients = mIngredients.get(ench).toArray(new EnchantIngredient[0]);

            if (ingredients.length == 0) {
                continue;
            }

            boolean skip = false;
            // Every occupied offer slot must meet some still-unmatched ingredient. An offer that
            // fits none rules this enchantment out, including a second stack of an item already
            // matched.
            for (MenuSlot offerSlot : enchantOffers)
                if (offerSlot.mSlotItem != null) {
                    RPGItem offerItem = Utils.getRPGItem(offerSlot.mSlotItem);
                    if (contains(ingredients, offerItem, offerSlot.mSlotItem.getAmount())) {

                        // Marks every unmatched ingredient the stack meets, so a stack of 5 of
                        // item A clears both an 'A x3' and an 'A x2' entry in one pass.
                        for (int i = 0; i < ingredients.length; i++) {
                            EnchantIngredient ingredient = ingredients[i];
                            if (ingredient != null)
                                if (ingredient.isSufficient(offerItem, offerSlot.mSlotItem.getAmount()))
                                    ingredients[i] = null;
                        }
                    } else {
                        skip = true;
                        break;
                    }
                }
            if (skip) {
                continue;
            }

            // Reached only when no offer was rejected; the enchantment is valid if every
            // ingredient got matched. Example: it needs [A x3, B x1] and the offers are A x5 and B
            // x1, so both entries are nulled and it is returned; adding an offer of C x2 would
            // make it skip instead.
            boolean valid = true;
            for (int i = 0; i < ingredients.length; i++) {
                EnchantIngredient ingredient = ingredients[i];
                if (ingredient != null) {
                    valid = false;
                    break;
                }
            }

            // Returns the first valid enchantment in the map's iteration order.
            if (valid) {
                return ench;
            }
        }
        // Returns null when no enchantment's offerings are met, which includes the case where all
        // three offer slots are empty.
        return null;
    }

    /**
     * Builds a new 54-slot page on each call, so the placed item and offerings are held by this
     * menu's slot objects and not by the altar.
     */
    public void openMenu(Player player) {
        MenuPage page = new MenuPage(player, mName, 54);

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        // Uses a name made only of a colour code, so the pane shows no visible name.
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);
        // Read as row*9+column, the false cells of this grid are the link cells of the next grid
        // plus slots 12, 16, 21, 25, 34, 37, 39, 41 and 43, which get elements below.
        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]{
                {true, true, true, true, true, true, true, true, true},
                {true, true, true, false, true, true, true, false, true},
                {true, false, false, false, false, false, true, false, true},
                {true, false, true, false, true, false, true, false, true},
                {true, false, true, false, true, false, true, false, true},
                {true, true, true, true, true, true, true, true, true}
        });

        ItemStack link = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta linkMeta = link.getItemMeta();
        linkMeta.setDisplayName("" + ChatColor.RED);
        link.setItemMeta(linkMeta);
        // Purple panes fill cells 19, 20, 22, 23, 28, 30 and 32, joining the offering slots in the
        // fourth row to the button at 21.
        page.setMenuElementDiagram(new MenuItem(link), new Boolean[][]{
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, true, true, false, true, true, false, false, false},
                {false, true, false, true, false, true, false, false, false},
                {false, false, false, false, false, false, false, false, false},
                {false, false, false, false, false, false, false, false, false}
        });


        ItemStack slotIcon = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        ItemMeta slotMeta = slotIcon.getItemMeta();
        slotMeta.setDisplayName(Utils.getColor("#0d63a8") + "Enchantable Item");
        slotMeta.setLore(Arrays.asList(
                Utils.getColor("#6daee3") + "Place a Enchantable Item here to",
                Utils.getColor("#6daee3") + "enchant it, giving it special abilities.",
                "",
                ChatColor.GRAY + "Most armor and weapons are enchantable.",
                ChatColor.GRAY + "You cannot enchant an item that is already",
                ChatColor.GRAY + "enchanted."
        ));
        slotIcon.setItemMeta(slotMeta);
        // The accepting case returns null, and each other branch returns a red message. Only items
        // that Utils.getRPGItem resolves to an RPGStatItem get through.
        MenuSlot itemSlot = new MenuSlot(slotIcon, item -> {
            RPGItem rpgItem = Utils.getRPGItem(item);
            // Runs the already-enchanted check first, so an enchanted stat item gets that message
            // and not the generic one.
            RPGEnchantment enchantment = Utils.getEnchantment(null, item);
            if (enchantment != null)
                return ChatColor.RED + "This item has already been enchanted!";
            if (rpgItem != null && rpgItem instanceof RPGStatItem)
                return null;
            return (ChatColor.RED + "You cannot enchant this item!");
        });
        // Places slot 12 directly above the enchant button at 21.
        page.setMenuElement(itemSlot, 12);

        // Keeps the three offering slots of the fourth row in enchantOffers, in this order, for
        // getEnchantment and the click action.
        int[] enchantSlots = new int[]{37, 39, 41};
        MenuSlot[] enchantOffers = new MenuSlot[3];


        for (int i = 0; i < enchantSlots.length; i++) {
            ItemStack modIcon = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
            ItemMeta modMeta = modIcon.getItemMeta();
            modMeta.setDisplayName(Utils.getColor("#009485") + "Enchantment Offering");
            modMeta.setLore(Arrays.asList(
                    Utils.getColor("#65c2b8") + "Place an item here to offer it to the",
                    Utils.getColor("#65c2b8") + "Enchantment Altar. Getting the correct",
                    Utils.getColor("#65c2b8") + "offerings will allow you to enchant",
                    Utils.getColor("#65c2b8") + "your item."
            ));
            modIcon.setItemMeta(modMeta);


            // Accepts any stack that Utils.getRPGItem can resolve; whether it is a real ingredient
            // is judged later by getEnchantment.
            MenuSlot enchantSlot = new MenuSlot(modIcon, item -> {
                if (Utils.getRPGItem(item) != null) {
                    return null;
                }
                return ChatColor.RED + "This is not a valid item.";
            });
            page.setMenuElement(enchantSlot, enchantSlots[i]);
            enchantOffers[i] = enchantSlot;
        }

        List<String> lore = new ArrayList<>();
        // Column seven, rows one to four. At most four enchantments get an icon; any spare slot
        // gets a plain white pane.
        int[] availableSlots = new int[]{16, 25, 34, 43};
        for (int i = 0; i < availableSlots.length; i++) {
            int slot = availableSlots[i];
            // mIngredients and mEnchantments have the same size, so the index is valid for the
            // list.
            if (i < mIngredients.size()) {
                // Reuses one lore list for every icon and clears it before each one.
                lore.clear();
                RPGEnchantment enchantment = mEnchantments.get(i);
                ItemStack enchantIcon = enchantment.getIcon();
                ItemMeta meta = enchantIcon.getItemMeta();
                meta.setDisplayName(Utils.getColor("#0077b8") + enchantment.mName + " " + Utils.toRoman(enchantment.mLevel));

                for (String str : Utils.getSplitLore(enchantment.mDescription, 25)) {
                    lore.add(Utils.getColor("#54adde") + str);
                }
                lore.add("");

                lore.add(ChatColor.WHITE + "Can be applied to:");
                String applications = Utils.getColor("#a3d4f0") + "  ";
                // Joins the slot names with commas; for example, WEAPONS and SHIELDS give '
                // Weapons, Shields'.
                for (int j = 0; j < enchantment.mSlots.length; j++) {
                    applications += enchantment.mSlots[j].getName();
                    if (j + 1 < enchantment.mSlots.length) {
                        applications += ", ";
                    }
                }
                lore.add(applications);
                List<EnchantIngredient> ingredients = mIngredients.get(enchantment);
                // Shows the offerings header only when the altar lists at least one. Ingredients
                // whose id the item manager does not know are left out of the list.
                if (ingredients.size() > 0) {
                    lore.add("");
                    lore.add(ChatColor.WHITE + "Required Offerings:");
                    for (EnchantIngredient ingredient : ingredients) {
                        RPGItem rpgItem = mPlugin.mItemManager.getItem(ingredient.mItemId);
                        if (rpgItem != null) {
                            ItemRarity tier = rpgItem.mTier;
                            lore.add("  " + tier.getColor() + " - [" + tier.getSubColor() + rpgItem.mDisplayName + tier.getColor() + "] " + tier.getSubColor() + "x" + ingredient.mAmount);
                        }
                    }
                }

                meta.setLore(lore);
                enchantIcon.setItemMeta(meta);

                MenuItem enchantItem = new MenuItem(enchantIcon);
                page.setMenuElement(enchantItem, slot);
            } else {
                ItemStack empty = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
                ItemMeta meta = empty.getItemMeta();
                meta.setDisplayName("" + ChatColor.RED);

                empty.setItemMeta(meta);
                MenuItem enchantItem = new MenuItem(empty);
                page.setMenuElement(enchantItem, slot);
            }
        }


        // Starts the button with the same text that update() shows when the item slot is empty.
        lore.clear();
        ItemStack enchantIcon = new ItemStack(Material.ENCHANTING_TABLE);
        ItemMeta enchantMeta = enchantIcon.getItemMeta();
        enchantMeta.setDisplayName(Utils.getColor("#9a00c4") + "Enchant Item");
        // HIDE_ENCHANTS keeps the glow enchant added in update() out of the tooltip.
        enchantMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        lore.add(Utils.getColor("#c69ede") + "Enchants the item, imbuing it with");
        lore.add(Utils.getColor("#c69ede") + "unique abilities.");
        lore.add("");
        lore.add(ChatColor.GRAY + "No item to enchant...");
        enchantMeta.setLore(lore);
        enchantIcon.setItemMeta(enchantMeta);
        // update() rebuilds the button from the current slots. It shares itemSlot and
        // enchantOffers with the click action, so both judge the same state.
        MenuItem enchantItem = new MenuItem(enchantIcon) {
            @Override
            public void update() {
                ItemMeta meta = mIcon.getItemMeta();
                // Strips the glow left from the last refresh, so only a currently valid offering
                // shows it.
                for (Enchantment enchantment : meta.getEnchants().keySet())
                    meta.removeEnchant(enchantment);


                List<String> lore = new ArrayList<>();
                lore.add(Utils.getColor("#c69ede") + "Enchants the item, imbuing it with");
                lore.add(Utils.getColor("#c69ede") + "unique abilities.");

                if (itemSlot.mSlotItem == null) {
                    lore.add("");
                    lore.add(ChatColor.GRAY + "No item to enchant...");
                } else {
                    RPGItem rpgItem = Utils.getRPGItem(itemSlot.mSlotItem);
                    RPGEnchantment enchantment = getEnchantment(enchantOffers);
                    if (enchantment != null) {
                        meta.addEnchant(Enchantment.DAMAGE_ALL, 1, true);
                        Utils.addEnchantLore(enchantment, lore);
                        lore.add("");

                        // A WEAPON needs a WEAPONS slot, EQUIPMENT needs ARMOR and a SHIELD needs
                        // SHIELDS; any other item type stays incompatible. The click action
                        // repeats this same check.
                        boolean correctType = false;
                        if (rpgItem.mType == ItemType.WEAPON) {

                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.WEAPONS) {
                                    correctType = true;
                                    break;
                                }
                        } else if (rpgItem.mType == ItemType.EQUIPMENT) {
                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.ARMOR) {
                                    correctType = true;
                                    break;
                                }
                        } else if (rpgItem.mType == ItemType.SHIELD) {

                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.SHIELDS) {
                                    correctType = true;
                                    break;
                                }
                        }

                        lore.add("");
                        if (correctType) {
                            lore.add(ChatColor.GREEN + "Click to enchant!");
                        } else {
                            lore.add(ChatColor.RED + "Incompatible item type.");
                        }
                    } else {
                        lore.add("");
                        lore.add(ChatColor.RED + "Invalid offerings...");
                    }
                }

                meta.setLore(lore);
                mIcon.setItemMeta(meta);
            }
        };
        // The click does nothing while the cooldown runs, when the item slot is empty, or when
        // getEnchantment finds no match.
        enchantItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // Uses the player's BARRIER material cooldown as a short lock against repeated
                // clicks; it is set only after a successful enchant.
                if (player.getCooldown(Material.BARRIER) > 0) {
                    player.sendMessage(ChatColor.RED + "Please wait a bit before Enchanting!");
                    return;
                }

                if (itemSlot.mSlotItem != null) {
                    RPGItem rpgItem = Utils.getRPGItem(itemSlot.mSlotItem);
                    RPGEnchantment enchantment = getEnchantment(enchantOffers);
                    if (enchantment != null) {
                        boolean correctType = false;
                        if (rpgItem.mType == ItemType.WEAPON) {

                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.WEAPONS) {
                                    correctType = true;
                                    break;
                                }
                        } else if (rpgItem.mType == ItemType.EQUIPMENT) {
                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.ARMOR) {
                                    correctType = true;
                                    break;
                                }
                        } else if (rpgItem.mType == ItemType.SHIELD) {

                            for (EnchantSlot slot : enchantment.mSlots)
                                if (slot == EnchantSlot.SHIELDS) {
                                    correctType = true;
                                    break;
                                }
                        }

                        // Returns on a wrong item type before anything is taken, so the offerings
                        // stay in their slots.
                        if (!correctType) {
                            return;
                        }

                        // For each ingredient, the first offer slot that meets it loses that many
                        // items, and the break keeps a second slot from paying too. Example: a
                        // stack of 5 for 'A x3' is left with 2; a stack of exactly 3 drops to 0
                        // and its slot is emptied.
                        List<EnchantIngredient> ingredients = mIngredients.get(enchantment);
                        for (EnchantIngredient ingredient : ingredients)
                            for (MenuSlot enchantOffer : enchantOffers)
                                if (enchantOffer.mSlotItem != null) {
                                    RPGItem offerItem = Utils.getRPGItem(enchantOffer.mSlotItem);
                                    if (ingredient.isSufficient(offerItem, enchantOffer.mSlotItem.getAmount())) {
                                        int newAmount = enchantOffer.mSlotItem.getAmount() - ingredient.mAmount;
                                        enchantOffer.mSlotItem.setAmount(newAmount);
                                        if (newAmount <= 0)
                                            enchantOffer.mSlotItem = null;
                                        break;
                                    }
                                }
                        // Refreshes the page so the reduced or emptied offer slots show their new
                        // state.
                        page.updateElements();


                        // Bukkit cooldowns count in ticks, so this lock lasts 6 ticks.
                        player.setCooldown(Material.BARRIER, 6);
                        // Writes the enchantment JSON tag on a clone, leaving the slot stack
                        // untouched. nbt.getItem() in the callback returns that tagged copy, which
                        // rpgItem.updateItemStack turns into the item that is given.
                        ItemStack updated = itemSlot.mSlotItem.clone();
                        NBTItem nbt = new NBTItem(updated);
                        nbt.setString("EnchantmentJson", enchantment.getAsJsonObject().toString());
                        // enchantItem gets its own clones of the item and the altar location. The
                        // tagged item reaches the player only when enchantItem runs the callback.
                        enchantment.enchantItem(itemSlot.mSlotItem.clone(), mLoc.clone(), player, () -> {
                            Collection<ItemStack> items = new HashSet<>();
                            items.add(rpgItem.updateItemStack(nbt.getItem()));
                            InventoryUtils.giveItems(player, items, false);
                        });

                        // Empties the slot before the inventory closes, so the menu no longer
                        // holds the unenchanted stack; the player gets the enchanted copy from the
                        // callback instead.
                        itemSlot.mSlotItem = null;
                        player.closeInventory();
                    }
                }
            }
        });

        // Puts the button at 21, between the item slot above it and the linked offering slots
        // below it.
        page.setMenuElement(enchantItem, 21);


        page.displayMenu();
    }
}
