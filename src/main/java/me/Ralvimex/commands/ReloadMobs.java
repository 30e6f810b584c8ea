/*
 * Registers /reloadmobs, alias rmobs, for operators: it runs five mob manager loads, for skin
 * packs, mob abilities, mob models, mobs and skins, then broadcasts a confirmation.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadMobs {
    public static void register(Core plugin) {
        CommandAPICommand reloadMobs = new CommandAPICommand("reloadmobs")
                .withAliases("rmobs")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // The loads run strictly in this sequence; if one throws, the remaining loads
                    // and the broadcast are skipped.
                    plugin.mMobManager.loadSkinPacks();
                    plugin.mMobManager.loadMobAbilities();
                    plugin.mMobManager.loadMobModels();
                    plugin.mMobManager.loadMobs();
                    plugin.mMobManager.loadSkins();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All skins, mobs, and mob abilities reloaded!");
                });
        reloadMobs.register();
    }
}
