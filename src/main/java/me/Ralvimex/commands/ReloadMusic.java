/*
 * Registers the operator-only /reloadmusic command. It reloads songs and music packs, refreshes
 * the plugin's login music pack from the new data, and broadcasts the result.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadMusic {
    public static void register(Core plugin) {
        CommandAPICommand reloadMusic = new CommandAPICommand("reloadmusic")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Songs load before packs, and the login pack is looked up only after
                    // loadMusicPacks, using the mId of the pack held before the reload; with no
                    // login pack set, that lookup is skipped.
                    plugin.mMusicManager.loadMusic();
                    plugin.mMusicManager.loadMusicPacks();
                    // The login screen's pack is looked up again, so it plays the reloaded songs.
                    if (plugin.mLoginMusicPack != null) {
                        plugin.mLoginMusicPack = plugin.mMusicManager.getMusicPack(plugin.mLoginMusicPack.mId);
                    }
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Music and Music Packs reloaded!");
                });
        reloadMusic.register();
    }
}
