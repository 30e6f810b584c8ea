/*
 * Registers an operator-only command, named reloadEvents with a capital E as written, that calls
 * the event manager's loadFiles and then broadcasts the reload to everyone.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadEvents {
    public static void register(Core plugin) {
        CommandAPICommand reloadEvents = new CommandAPICommand("reloadEvents")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mEventManager.loadFiles();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Events reloaded!");
                });
        reloadEvents.register();
    }
}
