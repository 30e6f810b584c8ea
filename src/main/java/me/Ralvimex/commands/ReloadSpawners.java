/*
 * Registers /reloadspawners, alias rspawners, for operators; it reloads spawners through the
 * spawner manager's loadSpawners and then announces the reload to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadSpawners {
    public static void register(Core plugin) {
        CommandAPICommand reloadSpawners = new CommandAPICommand("reloadspawners")
                .withAliases("rspawners")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mSpawnerManager.loadSpawners();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All spawners reloaded!");
                });
        reloadSpawners.register();
    }
}
