/*
 * Registers /reloadhandbook, alias rhandbook, for operators; it reloads handbook entries through
 * the handbook manager and broadcasts a green confirmation once loadEntries has returned.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadHandbook {
    public static void register(Core plugin) {
        CommandAPICommand reloadHandbook = new CommandAPICommand("reloadhandbook")
                .withAliases("rhandbook")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mHandbookManager.loadEntries();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All handbook entries reloaded!");
                });
        reloadHandbook.register();
    }
}
