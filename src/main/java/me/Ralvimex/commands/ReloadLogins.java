/*
 * Registers the operator-only /reloadlogins command, which reloads class logins through the login
 * manager's loadClassLogins and afterwards broadcasts a green notice to the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadLogins {
    public static void register(Core plugin) {
        CommandAPICommand reloadLogins = new CommandAPICommand("reloadlogins")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mLoginManager.loadClassLogins();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Class Logins reloaded!");
                });
        reloadLogins.register();
    }
}
