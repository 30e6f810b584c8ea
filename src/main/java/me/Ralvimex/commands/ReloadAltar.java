/*
 * Registers /reloadaltars, alias raltars, for operators: it reloads altar data through the
 * enchantment manager and announces the reload to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadAltar {
    public static void register(Core plugin) {
        new LinkedHashMap<>();

        CommandAPICommand reloadAltars = new CommandAPICommand("reloadaltars")
                .withAliases("raltars")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // If loadAltars throws, the broadcast below is skipped, so the message only
                    // confirms a call that returned.
                    plugin.mEnchantmentManager.loadAltars();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All altars reloaded!");
                });
        reloadAltars.register();
    }
}
