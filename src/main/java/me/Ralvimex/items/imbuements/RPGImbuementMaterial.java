/*
 * Defines the imbuement material item: a stat item that can also limit which item types it may be
 * applied to. getItemStack builds a new stack and updateItemStack refreshes an existing one, and
 * both lay out the same name and lore. updateItemStack also stores the item's JSON in NBT under
 * "ItemJsonNBTTag". The imbuement menu reads mTypes, mLevel, mValue and getStats from this class
 * to check and preview an imbue.
 */
package me.Ralvimex.items.imbuements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.ItemType;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGImbuementMaterial extends RPGStatItem
{
    /**
     * When empty, the material fits any item type, since the menu skips its type check when this
     * list has no entries.
     */
    public List<ItemType> mTypes = new ArrayList<>();

    public RPGImbuementMaterial(ItemManager manager, JsonObject json)
    {
        super(manager, json);

        if (json.has("types"))
        {
            JsonArray array = json.get("types").getAsJsonArray();
            for (JsonElement e : array)
            {
                // Type names that ItemType.getType cannot resolve return null and are skipped
                // without any error.
                ItemType type = ItemType.getType(e.getAsString());
                if (type != null)
                    mTypes.add(type);
            }
        }

        adjustToGPAD(0.02);
    }

    public ItemStack getItemStack()
    {
        ItemStack item = super.getItemStack();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        List<String> lore = new ArrayList<>();
        // Splits the fixed description into lines of width 25, each shown in gray.
        for (String str : Utils.getSplitLore("Use this material to imbue your items with additional sub-stats.", 25))
            lore.add(ChatColor.GRAY + str);
        lore.add("");

        lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "When Applied:");
        // This stat block uses the same layout as the menu's preview, so what the material shows
        // matches what the imbue button promises.
        Map<Stat, Double> stats = new HashMap<>(getStats());
        for (Stat stat : stats.keySet())
        {
            double amt = stats.get(stat);
            String statAdd = Utils.getColor("#66ff82") + "+";

            if (amt < 0)
                statAdd = Utils.getColor("#ff7070");

            String amtS = new BigDecimal(Double.toString(amt)).stripTrailingZeros().toPlainString();

            lore.add("  " + statAdd + amtS + stat.getAddon() + Constants.IMBUE_COLOR + " " + stat.getName());
        }
        lore.add("");

        // The list of allowed types appears only when the material is restricted. For example, two
        // types A and B show as "  A, B", with a comma only between entries.
        if (mTypes.size() > 0) {
            lore.add("");
            lore.add(ChatColor.WHITE + "Can be applied to:");

            StringBuilder applications = new StringBuilder(Utils.getColor("#a3d4f0") + "  ");
            for (int i = 0; i < mTypes.size(); i++) {
                applications.append(mTypes.get(i).getName());
                if (i + 1 < mTypes.size()) applications.append(", ");
            }
            lore.add(applications.toString());
            lore.add("");
        }

        // Lines from the superclass's addLore go after the stats and types and before the closing
        // tags.
        addLore(lore);

        lore.add(ChatColor.DARK_GRAY + "Consumed upon use");

        // The material level shown here is the value the menu compares with the target item's
        // level; the menu rejects a material whose level is higher.
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Material Level: " + mLevel + mTier.getColor() + "]");
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Imbuement Material" + mTier.getColor() + "]");

        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Rebuilds the same display as getItemStack, but starting from super.updateItemStack on an
     * existing stack instead of a new one.
     */
    public ItemStack updateItemStack(ItemStack item)
    {
        item = super.updateItemStack(item);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(mTier.getColor() + mDisplayName);

        List<String> lore = new ArrayList<>();

        for (String str : Utils.getSplitLore("Use this material to imbue your items with additional sub-stats.", 25))
            lore.add(ChatColor.GRAY + str);
        lore.add("");

        lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "When Applied:");
        Map<Stat, Double> stats = new HashMap<>(getStats());
        for (Stat stat : stats.keySet())
        {
            double amt = stats.get(stat);
            String statAdd = Utils.getColor("#66ff82") + "+";

            if (amt < 0)
                statAdd = Utils.getColor("#ff7070");

            String amtS = new BigDecimal(Double.toString(amt)).stripTrailingZeros().toPlainString();

            lore.add("  " + statAdd + amtS + stat.getAddon() + Constants.IMBUE_COLOR + " " + stat.getName());
        }
        lore.add("");

        if (mTypes.size() > 0)
        {
            lore.add(ChatColor.WHITE + "Can be applied to:");

            StringBuilder applications = new StringBuilder(Utils.getColor("#a3d4f0") + "  ");
            for (int i = 0; i < mTypes.size(); i++) {
                applications.append(mTypes.get(i).getName());
                if (i + 1 < mTypes.size()) applications.append(", ");
            }
            lore.add(applications.toString());
            lore.add("");


        }

        addLore(lore);

        lore.add(ChatColor.DARK_GRAY + "Consumed upon use");

        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Material Level: " + mLevel + mTier.getColor() + "]");
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Imbuement Material" + mTier.getColor() + "]");

        meta.setLore(lore);

        item.setItemMeta(meta);

        // The JSON tag is written after setItemMeta, so it goes onto the stack that already has
        // the new name and lore, and the stack returned by nbti.getItem() is what gets passed
        // back.
        NBTItem nbti = new NBTItem(item);
        nbti.setString("ItemJsonNBTTag", mJson.toString());

        item = nbti.getItem();

        return item;
    }
}
