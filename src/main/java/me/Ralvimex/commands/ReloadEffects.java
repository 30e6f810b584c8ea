/*
 * Registers /reloadeffects, also reachable as /effects, for operators; it reloads status effects
 * through the status manager and tells the whole server once loadStatuses returns.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadEffects {
    public static void register(Core plugin) {
        CommandAPICommand reloadEffects = new CommandAPICommand("reloadeffects")
                .withAliases("effects")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mStatusManager.loadStatuses();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Status Effects reloaded!");
                });
        reloadEffects.register();
    }
}
