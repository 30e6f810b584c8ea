/*
 * Registers /reloadnpcs, alias rnpcs, for operators; it reloads NPCs through the NPC manager's
 * loadNPCs and then broadcasts a green confirmation to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadNPCs {
    public static void register(Core plugin) {
        CommandAPICommand reloadNPCs = new CommandAPICommand("reloadnpcs")
                .withAliases("rnpcs")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mNPCManager.loadNPCs();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All NPCs reloaded!");
                });
        reloadNPCs.register();
    }
}
