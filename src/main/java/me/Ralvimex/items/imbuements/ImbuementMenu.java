/*
 * Builds and opens a five-row menu where a player puts one imbuable item and one imbuement
 * material, sees a preview on the imbue button, and clicks it to imbue. The two MenuSlot objects
 * are captured by both the button's update and its click action, so both read whatever the slots
 * hold at that moment. A successful click charges coins, uses up one material, writes the material
 * id into the item's NBT under "imbuement", and then calls menu.updateElements() to rebuild the
 * preview. Filler diagrams are set in the order gray, black, yellow, blue; the two slots and the
 * button are placed after them at 20, 24 and 31.
 */
package me.Ralvimex.items.imbuements;

import de.tr7zw.nbtapi.NBTItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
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

public class ImbuementMenu
{

    public static void openMenu(Core plugin, Player player)
    {
        // 45 slots make five rows of nine, which matches the 5×9 boolean diagrams below.
        MenuPage menu = new MenuPage(player, "Imbuement Menu", 45);

        // Background fillers

        ItemStack grayFiller = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta grayFillerMeta = grayFiller.getItemMeta();
        // The name is only a color code, so the filler pane shows no readable name.
        grayFillerMeta.setDisplayName(ChatColor.RED + "");
        grayFiller.setItemMeta(grayFillerMeta);
        menu.setMenuElementDiagram(new MenuItem(grayFiller), new Boolean[][] {
                { true, true, true, true, true, true, true, true, true },
                { true, true, true, true, true, true, true, true, true },
                { true, true, true, true, true, true, true, true, true },
                { true, true, true, true, true, true, true, true, true },
                { true, true, true, true, true, true, true, true, true },
        });

        ItemStack blackFiller = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta blackFillerMeta = blackFiller.getItemMeta();
        blackFillerMeta.setDisplayName(ChatColor.RED + "");
        blackFiller.setItemMeta(blackFillerMeta);
        menu.setMenuElementDiagram(new MenuItem(blackFiller), new Boolean[][] {
                { true, true, true, true, true, true, true, true, true },
                { true, false, false, false, false, false, false, false, true },
                { true, false, false, false, false, false, false, false, true },
                { true, false, false, false, false, false, false, false, true },
                { true, true, true, true, true, true, true, true, true },
        });

        ItemStack yellowFiller = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta yellowFillerMeta = yellowFiller.getItemMeta();
        yellowFillerMeta.setDisplayName(ChatColor.RED + "");
        yellowFiller.setItemMeta(yellowFillerMeta);
        // The yellow ring covers rows 1–3 and columns 1–3 with its centre left false. The centre
        // is row 2, column 2, which is slot 2*9+2 = 20, the material slot.
        menu.setMenuElementDiagram(new MenuItem(yellowFiller), new Boolean[][] {
                { false, false, false, false, false, false, false, false, false },
                { false, true, true, true, false, false, false, false, false },
                { false, true, false, true, false, false, false, false, false },
                { false, true, true, true, false, false, false, false, false },
                { false, false, false, false, false, false, false, false, false },
        });

        ItemStack blueFiller = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        ItemMeta blueFillerMeta = blueFiller.getItemMeta();
        blueFillerMeta.setDisplayName(ChatColor.RED + "");
        blueFiller.setItemMeta(blueFillerMeta);
        // The blue ring's open centre is row 2, column 6, which is slot 2*9+6 = 24, the item slot.
        menu.setMenuElementDiagram(new MenuItem(blueFiller), new Boolean[][] {
                { false, false, false, false, false, false, false, false, false },
                { false, false, false, false, false, true, true, true, false },
                { false, false, false, false, false, true, false, true, false },
                { false, false, false, false, false, true, true, true, false },
                { false, false, false, false, false, false, false, false, false },
        });

        // Imbuable Item Slot

        ItemStack itemSlotIcon = new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
        ItemMeta itemSlotMeta = itemSlotIcon.getItemMeta();
        itemSlotMeta.setDisplayName(Utils.getColor("#2d9c91") + "Imbuable Item");
        itemSlotMeta.setLore(Arrays.asList(
                Utils.getColor("#92ded6") + "Place a Imbuable Item here to", Utils.getColor("#92ded6") + "imbue it, granting it additonal sub-stats.",
                "",
                ChatColor.GRAY + "Most equipment is imbuable.",
                ChatColor.GRAY + "Imbuing an item that has already been",
                ChatColor.GRAY + "imbued will override the current one."
        ));
        itemSlotIcon.setItemMeta(itemSlotMeta);
        // The validator returns null to accept and a red message to reject. The amount check comes
        // first, so a stack of two imbuable items gets the one-item message rather than the type
        // message.
        MenuSlot itemSlot = new MenuSlot(itemSlotIcon, (slotItem) -> {
            RPGItem itemRPG = Utils.getRPGItem(slotItem);
            if (slotItem.getAmount() > 1) return ChatColor.RED + "You can only put 1 of this item in this slot!";
            if (itemRPG != null && itemRPG instanceof RPGImbuable) return null;
            return ChatColor.RED + "You cannot imbue this item!";
        }) {
            public void update(ItemStack item) {
                player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1f, 1.35f);
            }
        };
        menu.setMenuElement(itemSlot, 24);

        // Imbuement material slot

        ItemStack materialSlotIcon = new ItemStack(Material.ORANGE_STAINED_GLASS_PANE);
        ItemMeta materialSlotMeta = materialSlotIcon.getItemMeta();
        materialSlotMeta.setDisplayName(Utils.getColor("#f29d00") + "Imbuement Material");
        materialSlotMeta.setLore(Arrays.asList(
                Utils.getColor("#ffe0a6") + "Place an Imbuement Material here to", Utils.getColor("#ffe0a6") + "imbue an item with additional sub-stats.",
                "",
                ChatColor.GRAY + "Imbuement Materials are needed to",
                ChatColor.GRAY + "imbue an equipment. Some materials can",
                ChatColor.GRAY + "only imbue certain types of equipment."
        ));
        materialSlotIcon.setItemMeta(materialSlotMeta);

        // There is no amount check here, so a whole stack of material can sit in the slot and each
        // imbue takes one from it.
        MenuSlot materialSlot = new MenuSlot(materialSlotIcon, (item) -> {
            RPGItem itemRPG = Utils.getRPGItem(item);
            if (itemRPG != null && itemRPG instanceof RPGImbuementMaterial) return null;
            return ChatColor.RED + "This is not an Imbuement Material.";
        }) {
            public void update(ItemStack item) {
                player.playSound(player.getLocation(), Sound.BLOCK_IRON_TRAPDOOR_OPEN, 1f, 2f);
            }
        };
        menu.setMenuElement(materialSlot, 20);

        // Imbue button!

        ItemStack imbueIcon = new ItemStack(Material.NETHERITE_AXE);
        ItemMeta imbueMeta = imbueIcon.getItemMeta();
        imbueMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        imbueMeta.setDisplayName(Utils.getColor("#6bffff") + "Imbue Item");
        List<String> imbueLore = new ArrayList<>();
        imbueLore.add(ChatColor.GRAY + "No item to imbue...");
        imbueMeta.setLore(imbueLore);
        imbueIcon.setItemMeta(imbueMeta);

        // Rebuilds the lore from scratch on every update. It strips the ARROW_DAMAGE glint first
        // and adds it back only when every check passes, so the glint shows only when the button
        // is ready to imbue.
        MenuItem imbueButton = new MenuItem(imbueIcon){
            public void update()
            {
                ItemMeta meta = mIcon.getItemMeta();
                meta.removeEnchant(Enchantment.ARROW_DAMAGE);
                List<String> lore = new ArrayList<>();

                RPGItem toImbue = Utils.getRPGItem(itemSlot.mSlotItem);

                if (toImbue == null)
                    lore.add(ChatColor.GRAY + "No item to imbue...");
                else
                {
                    String notice = "";
                    if (materialSlot.mSlotItem == null) notice = "No Imbuement Material...";
                    else {
                        // The cast relies on the material slot's validator accepting only
                        // imbuement materials.
                        RPGImbuementMaterial material = (RPGImbuementMaterial) Utils.getRPGItem(materialSlot.mSlotItem);
                        // An empty mTypes means the material has no type restriction. The level
                        // check runs afterwards and overwrites the notice, so when both checks
                        // fail the level message is shown.
                        if (material.mTypes.size() > 0 && !material.mTypes.contains(toImbue.mType))
                            notice = "Invalid Item Type...";
                        if (material.mLevel > toImbue.mLevel) notice = "Material Level too high...";
                    }

                    if (!notice.isEmpty())
                        lore.add(ChatColor.RED + notice);
                    else {

                        RPGImbuementMaterial material = (RPGImbuementMaterial) Utils.getRPGItem(materialSlot.mSlotItem);

                        lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "When Applied:");
                        // The stats are copied into a HashMap, so their lines can come out in any
                        // order.
                        Map<Stat, Double> stats = new HashMap<>(material.getStats());
                        for (Stat stat : stats.keySet()) {
                            double amt = stats.get(stat);
                            String statAdd = Utils.getColor("#66ff82") + "+";

                            // A negative amount gets red color and no "+", because the number
                            // already carries its minus sign.
                            if (amt < 0) statAdd = Utils.getColor("#ff7070");

                            // Going through Double.toString into BigDecimal and stripping zeros
                            // prints 2.50 as "2.5" and 3.0 as "3", with no exponent notation.
                            String amtS = new BigDecimal(Double.toString(amt)).stripTrailingZeros().toPlainString();

                            lore.add("  " + statAdd + amtS + stat.getAddon() + Constants.IMBUE_COLOR + " " + stat.getName());
                        }

                        lore.add("");

                        // The cost is the integer average of the two values, with the remainder
                        // dropped. For example, an item worth 150 and a material worth 51 give 201
                        // / 2 = 100.
                        int coins = (toImbue.mValue + material.mValue) / 2;

                        if (coins > 0) {
                            // Indexes 2, 1 and 0 of the returned counts are printed with the p, g
                            // and s suffixes, and any count of zero is skipped.
                            int[] costR = Utils.getCoinCounts(coins);

                            String cost = "";
                            if (costR[2] > 0) cost += Utils.getColor("#c5dde6") + costR[2] + "p, ";
                            if (costR[1] > 0) cost += Utils.getColor("#ffd633") + costR[1] + "g, ";
                            if (costR[0] > 0) cost += Utils.getColor("#ffffff") + costR[0] + "s";

                            lore.add(ChatColor.WHITE + "Cost: " + cost);
                        }


                        lore.add("");
                        lore.add(ChatColor.GREEN + "Click to Imbue!");

                        NBTItem nbt = new NBTItem(itemSlot.mSlotItem);
                        // The key checked here is the same "imbuement" NBT key the click action
                        // writes, so an item imbued earlier triggers the override warning.
                        if (nbt.hasKey("imbuement")) {
                            for (String str : Utils.getSplitLore(
                                    FormattedMessage.getMessage(player, MessageFormat.WARNING, ChatColor.RED + "This will override your current Imbuement!"),
                                    25))
                                lore.add(ChatColor.RED + str);
                        }
                        // HIDE_ENCHANTS on this icon hides the enchantment's name, so only the
                        // glint is visible.
                        meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
                    }
                }
                meta.setLore(lore);
                mIcon.setItemMeta(meta);
            }
        };
        imbueButton.setAction(new CodeSnip()
        {
            public void run()
            {
                // The click repeats the preview's checks, because the slots may have changed since
                // the button was last updated.
                RPGItem toImbue = Utils.getRPGItem(itemSlot.mSlotItem);

                if (toImbue == null)
                {
                   FormattedMessage.sendMessage(player, MessageFormat.IMBUEMENT, ChatColor.RED + "You do not have an item to imbue...");
                }
                else {
                    String notice = "";
                    if (materialSlot.mSlotItem == null) notice = "You do not have an Imbuement Material...";
                    else {
                        RPGImbuementMaterial material = (RPGImbuementMaterial) Utils.getRPGItem(materialSlot.mSlotItem);
                        if (material.mTypes.size() > 0 && !material.mTypes.contains(toImbue.mType))
                            notice = "Invalid Item Type...";
                        if (material.mLevel > toImbue.mLevel) notice = "The Imbuement Material is too high...";
                    }

                    if (!notice.isEmpty())
                        FormattedMessage.sendMessage(player, MessageFormat.IMBUEMENT, ChatColor.RED + notice);
                    else {
                        ItemStack materialS = materialSlot.mSlotItem;
                        RPGImbuementMaterial material = (RPGImbuementMaterial) Utils.getRPGItem(materialS);

                        PlayerData pData = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        int coins = (toImbue.mValue + material.mValue) / 2;

                        // Coins are checked before anything changes, so a failed payment leaves
                        // both the material and the item untouched.
                        if (pData.mCoins < coins) {
                            FormattedMessage.sendMessage(player, MessageFormat.IMBUEMENT, ChatColor.RED + "Not enough coins!");
                        } else {
                            // One material is used per imbue. The slot is emptied only when its
                            // stack reaches zero.
                            materialS.setAmount(materialS.getAmount() - 1);
                            if (materialS.getAmount() <= 0)
                                materialSlot.mSlotItem = null;

                            pData.mCoins -= coins;
                            pData.updateCoinPurse();

                            // Works on a clone of the item: the material id is tagged in as
                            // "imbuement", then the item type's updateItemStack rebuilds the stack
                            // from it, and the result replaces the slot's contents.
                            ItemStack newItem = itemSlot.mSlotItem.clone();
                            NBTItem nbt = new NBTItem(newItem);
                            nbt.setString("imbuement", material.mId);
                            itemSlot.mSlotItem = toImbue.updateItemStack(nbt.getItem());

                            // Imbue sounds

                            player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1.5f);
                            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 1f, 2f);
                            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1f, 1.15f);


                            // Runs the updates again so the button reflects the new state, for
                            // example the override warning or a cleared material slot.
                            menu.updateElements();
                        }
                    }
                }
            }
        });

        menu.setMenuElement(imbueButton, 31);
        menu.displayMenu();
    }
}
