/*
 * Replaces the server's built-in help with a /help command that prints a fixed list of player
 * commands, with each line formatted by sendCommandLine.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPI;
import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Help {

  /**
   * Builds one chat line: the command in green, a dash, then the description in yellow.
   */
  public static void sendCommandLine(Player player, String commandArgs, String description) {
    player.sendMessage(ChatColor.GREEN + commandArgs + " - " + ChatColor.YELLOW + description);
  }

  public static void register(Core plugin) {
    // The built-in help is removed first so that the name help resolves to this command.
    CommandAPI.unregister("bukkit:help", true);
    new CommandAPICommand("help")
        .executes((sender, args) -> {

          // Only players get output; the console receives nothing. The list is written out by
          // hand, so it has to be edited whenever the available commands change.
          if (sender instanceof Player player) {
            player.sendMessage(ChatColor.AQUA + "Commands:");
            sendCommandLine(player, "/attributes", "Opens up the Attribute Menu. Serves as a short cut instead of going through the Character Menu");
            sendCommandLine(player, "/class", "Opens up your class character menu, allowing you to choose another character to play. You can also use this command to manually save your data.");
            sendCommandLine(player, "/help", "Shows this Help Chat");
            sendCommandLine(player, "/itemlock", "Locks/Unlocks the item that you are currently holding. You cannot drop locked items.");
            sendCommandLine(player, "/party", "The base party command. Allows you to invite players for parties");
            sendCommandLine(player, "/playtime", "Shows your total play time on this character");
            sendCommandLine(player, "/sidebar", "Allows you to alternate between sidebars to show various information for you.");
            sendCommandLine(player, "/sit", "Sits down on the block you're standing on. You can Sneak to stop sitting.");
            return;
          }
        })
        .register();
  }
}
