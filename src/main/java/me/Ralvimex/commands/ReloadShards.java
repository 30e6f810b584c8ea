/*
 * Registers the operator-only /reloadshards command: it calls the shard manager's loadShards and,
 * once that call has returned, broadcasts that all shards were reloaded.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadShards {
    public static void register(Core plugin) {
        CommandAPICommand reloadShards = new CommandAPICommand("reloadshards")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mShardManager.loadShards();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Shards reloaded!");
                });
        reloadShards.register();
    }
}
