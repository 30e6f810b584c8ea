/*
 * Represents one handbook entry, which HandbookManager fills in and gives a display item at load.
 * learn records the entry id in the player's guidebook entries. Only when that id is new does it
 * unlock the matching recipe and announce the entry in chat, with a hover showing the item. On the
 * player's first entry, messageEntry adds instructions and a sound. messageEntry reads mItem, so
 * the item must be set before either method is called.
 */
package me.Ralvimex.player.handbook;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HandbookEntry {
    public final String mId;
    public String mName;
    public Material mMaterial;
    public List<String> mDescription = new ArrayList<>();
    public ItemStack mItem;

    public HandbookEntry(String id) {
        mId = id;
        // The name falls back to the id until the loader overwrites it.
        mName = id;
    }

    public boolean learn(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // This relies on add returning false for an id the player already holds, so learning again
        // sends nothing and returns false.
        if (data.getGuidebookEntries().add(mId)) {
            // The key uses the same plugin namespace and id as the recipe HandbookManager
            // registers, which is what makes the entry appear in the recipe book.
            player.discoverRecipe(new NamespacedKey(plugin, mId));
            messageEntry(plugin, player);
            return true;
        }
        return false;
    }

    public void messageEntry(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Format Message Component
        TextComponent message = new TextComponent(TextComponent.fromLegacyText(FormattedMessage.getMessage(player, MessageFormat.HANDBOOK, ChatColor.WHITE + "New Handbook Entry: ")));
        NBTItem nbt = new NBTItem(mItem);
        TextComponent entryComponent = new TextComponent(TextComponent.fromLegacyText(Utils.getColor("#fcff36") + "[" + Utils.getColor("#fdff87") + mName + Utils.getColor("#fcff36") + "]"));
        // The hover is built from the item's material key, amount and NBT string, so hovering
        // shows the entry's name and lore.
        entryComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Content[]{new Item(mItem.getType().getKey().toString(), mItem.getAmount(), ItemTag.ofNbt(nbt.toString()))}));
        message.addExtra(entryComponent);
        player.spigot().sendMessage(message);
        // Format First Entry Messages
        if (data.getGuidebookEntries().size() == 1) {
            FormattedMessage.sendMessage(player, MessageFormat.HANDBOOK, ChatColor.WHITE + "It seems this is your first " + Utils.getColor("#fdff87") + "Player Handbook " + ChatColor.WHITE + "entry. You can view your Player Handbook by clicking on your " + Utils.getColor("#fdff87") + "Recipe Book " + ChatColor.WHITE + "in your inventory.");
            FormattedMessage.sendMessage(player, MessageFormat.HANDBOOK, ChatColor.WHITE + "Be sure your Recipe Book is set to " + Utils.getColor("#fdff87") + "'Showing all!'");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2f, 1.4f);
        }
    }
}
