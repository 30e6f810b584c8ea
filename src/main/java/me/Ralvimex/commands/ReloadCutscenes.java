/*
 * Registers /reloadcutscenes, alias rcutscenes, for operators; it reloads cutscene data through
 * the cutscene manager and announces the reload server-wide.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadCutscenes {
    public static void register(Core plugin) {
        new LinkedHashMap<>();

        CommandAPICommand reloadCutscenes = new CommandAPICommand("reloadcutscenes")
                .withAliases("rcutscenes")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Head animations, actors and cutscenes load in this fixed sequence; an
                    // exception in any step stops the later steps and the broadcast.
                    plugin.mCutsceneManager.loadHeadAnimations();
                    plugin.mCutsceneManager.loadActors();
                    plugin.mCutsceneManager.loadCutscenes();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All cutscenes and actors reloaded!");
                });
        reloadCutscenes.register();
    }
}
