/*
 * Registers the operator-only /reloaddungeons command: it calls the dungeon manager's loadDungeons
 * and then tells the whole server that rooms and dungeons were reloaded, whichever sender ran it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadDungeons {
    public static void register(Core plugin) {
        CommandAPICommand reloadDungeons = new CommandAPICommand("reloaddungeons")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mDungeonManager.loadDungeons();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All rooms and dungeons reloaded!");
                });
        reloadDungeons.register();
    }
}
