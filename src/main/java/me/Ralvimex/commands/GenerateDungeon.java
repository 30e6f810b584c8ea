/*
 * Registers the operator-only /generatedungeon command. The dungeon id argument suggests the id of
 * every dungeon the dungeon manager holds. On execution, a player's id is resolved with getDungeon
 * and, when a dungeon is found, a green notice is sent and generateInstance is called with the
 * player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.dungeons.rework.Dungeon;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GenerateDungeon {
    public static void register(Core plugin) {
        new CommandAPICommand("generatedungeon")
                .withArguments(new StringArgument("dungeon_id")
                        .replaceSuggestions(ArgumentSuggestions.strings(commandSender -> {
                            // Rebuilt on every completion request, so dungeons added to the
                            // manager later show up without registering the command again.
                            List<Dungeon> dungeons = plugin.mDungeonManager.getDungeons();
                            String[] dungeonArray = new String[dungeons.size()];
                            for (int i = 0; i < dungeonArray.length; i++)
                                dungeonArray[i] = dungeons.get(i).mId;
                            return dungeonArray;
                        }))
                )
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Console senders are ignored without a message.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        Dungeon dungeon = plugin.mDungeonManager.getDungeon((String) args[0]);
                        if (dungeon != null) {
                            // The notice is sent before generation starts, so the player sees it
                            // even if generateInstance throws.
                            player.sendMessage(ChatColor.GREEN + "Attempting to generate dungeon " + dungeon.mDisplayName + ". Moment of truth...");
                            dungeon.generateInstance(player);
                        } else player.sendMessage(ChatColor.RED + "Invalid Dungeon.");
                    }
                })
                .register();
    }
}
