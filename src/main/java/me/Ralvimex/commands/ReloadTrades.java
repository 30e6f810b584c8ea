/*
 * Registers /reloadtrades, alias rtrades, for operators; it reloads trades through the trade
 * manager's loadTrades and then broadcasts a green confirmation to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadTrades {
    public static void register(Core plugin) {
        CommandAPICommand reloadTrades = new CommandAPICommand("reloadtrades")
                .withAliases("rtrades")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mTradeManager.loadTrades();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All trades reloaded!");
                });
        reloadTrades.register();
    }
}
