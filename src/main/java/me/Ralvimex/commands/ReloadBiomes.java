/*
 * Registers the operator-only /reloadbiomes command, which calls the biome manager's loadFiles and
 * then broadcasts a green confirmation to the whole server; any sender, console included, may run
 * it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadBiomes {
    public static void register(Core plugin) {
        CommandAPICommand reloadBiomes = new CommandAPICommand("reloadbiomes")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mBiomeManager.loadFiles();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Biomes reloaded!");
                });
        reloadBiomes.register();
    }
}
