/*
 * Registers the operator-only /reloadsafespots command, which reloads safe spots through the death
 * manager's loadSafeSpots and then broadcasts a green confirmation to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadSafeSpots {
    public static void register(Core plugin) {
        CommandAPICommand reloadSafeSpots = new CommandAPICommand("reloadsafespots")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mDeathManager.loadSafeSpots();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All safe spots reloaded!");
                });
        reloadSafeSpots.register();
    }
}
