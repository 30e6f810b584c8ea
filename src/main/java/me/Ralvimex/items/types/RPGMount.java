/*
 * Mount item type that keeps the plugin to look up player data. mount refuses, with a red chat
 * message and false, when PlayerData already records a mount, and otherwise returns true.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class RPGMount extends RPGItem {
    public Core mPlugin;

    public RPGMount(Core plugin, JsonObject json) {
        super(json);
        mPlugin = plugin;

        mType = ItemType.MOUNT;
    }


    public boolean mount(Player player) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (data.mMount != null) {
            player.sendMessage(ChatColor.RED + "You are already on a mount!");
            return false;
        }
        return true;
    }
}
