/*
 * Defines a boat mount item read from JSON that, once the parent mount check passes, spawns a
 * PlayerBoat of the configured wood species and stores it as the player's current mount.
 * getItemStack and updateItemStack build the same name and lore: split white usage text, extra
 * lines from addLore, then a tier tag last. updateItemStack also writes the current JSON into the
 * stack's NBT so the stack carries this item's data.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerBoat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.TreeSpecies;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGBoat extends RPGMount {

    private TreeSpecies mType;
    public RPGBoat(Core plugin, JsonObject json) {
        super(plugin, json);
        // woodType must hold a TreeSpecies constant name in its exact case; valueOf throws for any
        // other value, and a missing key fails on getAsString.
        mType = TreeSpecies.valueOf(json.get("woodType").getAsString());
    }

    public boolean mount(Player player) {
        // Only a successful parent mount continues; the new PlayerBoat replaces whatever mount the
        // player data held and is mounted at once.
        if (super.mount(player)) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            data.mMount = new PlayerBoat(mPlugin, player, mType);
            data.mMount.mount();
            return true;
        }

        return false;
    }

    public ItemStack getItemStack() {
        ItemStack item = super.getItemStack();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(mTier.getColor() + mDisplayName);
        List<String> lore = new ArrayList<>();
        for (String str : Utils.getSplitLore("Left/Right Click with this item in hand to summon and enter a boat at your location.", 25)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        for (String str : Utils.getSplitLore("Boats can flow upstream and destroy Lily Pads.", 25)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        // addLore runs after the blank separator, so any extra lines sit between the usage text
        // and the tier tag, which stays the final line.
        addLore(lore);
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Boat" + mTier.getColor() + "]");
        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }
    public ItemStack updateItemStack(ItemStack item) {
        item = super.updateItemStack(item);
        // First we make a copy of the items meta
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(mTier.getColor() + mDisplayName);
        // Next we create our new lore
        List<String> lore = new ArrayList<>();
        for (String str : Utils.getSplitLore("Left/Right Click with this item in hand to summon and enter a boat at your location.", 25)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        for (String str : Utils.getSplitLore("Boats can flow upstream and destroy Lily Pads.", 25)) {
            lore.add(ChatColor.WHITE + str);
        }
        lore.add("");
        addLore(lore);
        lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Boat" + mTier.getColor() + "]");
        // Next we give the meta the new lore
        meta.setLore(lore);
        // Now give the item its new meta
        item.setItemMeta(meta);
        // We update our json in the item's data
        NBTItem nbt = new NBTItem(item);
        // Overwrites the ItemJsonNBTTag string with this item's JSON; the returned stack is read
        // back from the NBTItem wrapper, so callers should use it rather than the stack they
        // passed in.
        nbt.setString("ItemJsonNBTTag", mJson.toString());
        return nbt.getItem();
    }
}
