/*
 * Models a currency item whose JSON gives a worth and an optional common flag; both stack builders
 * set a green display name and a single worth lore line, and updateItemStack also stores the JSON
 * in the stack's NBT.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGCurrency extends RPGItem {

    /**
     * Public and mutable; the default 1 is always replaced, because the constructor reads worth
     * unconditionally.
     */
    public int mWorth = 1;
    public boolean mCommon;

    public RPGCurrency(JsonObject json) {
        super(json);
        mType = ItemType.CURRENCY;
        // A missing worth key makes get return null, so this call throws instead of keeping the
        // default.
        mWorth = json.get("worth").getAsInt();

        if (json.has("common"))
            mCommon = json.get("common").getAsBoolean();
    }

    public ItemStack getItemStack() {
        ItemStack item = super.getItemStack();
        // We add our custom meta
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.getColor("#8bff85") + mDisplayName);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Worth: " + ChatColor.WHITE + mWorth + " Silver Coins per");
        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }

    public ItemStack updateItemStack(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.getColor("#8bff85") + mDisplayName);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Worth: " + ChatColor.WHITE + mWorth + " Silver Coins per");
        meta.setLore(lore);

        item.setItemMeta(meta);
        // Only this path writes ItemJsonNBTTag; the tagged stack is the one returned from the
        // NBTItem wrapper.
        NBTItem nbt = new NBTItem(item);
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        return nbt.getItem();
    }
}
