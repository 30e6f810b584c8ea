/*
 * Registers /reloadlootchests, alias rlootchests, for operators; it calls the loot chest manager's
 * loadLootChests and, once that returns, broadcasts to the whole server that all loot chests were
 * reloaded.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadLootChests {
    public static void register(Core plugin) {
        CommandAPICommand reloadLootChests = new CommandAPICommand("reloadlootchests")
                .withAliases("rlootchests")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mLootChestManager.loadLootChests();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All loot chests reloaded!");
                });
        reloadLootChests.register();
    }
}
