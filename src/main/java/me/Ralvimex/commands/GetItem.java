/*
 * Registers the operator-only /getitem command, with aliases gitem and gi, which passes a search
 * keyword to the item manager's findItems for a player sender.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.GreedyStringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GetItem {
  public static void register(Core plugin) {
    new CommandAPICommand("getitem")
        .withArguments(new GreedyStringArgument("item_name"))
        .withAliases("gitem", "gi")
        .withPermission(CommandPermission.OP)
        .executes(
            (sender, args) -> {
              if (sender instanceof Player) {
                Player player = (Player) sender;
                String search = "";
                // A greedy string argument arrives as one element holding the rest of the line,
                // spaces included, so the loop yields args[0]; for example, /gi iron sword
                // searches for "iron sword".
                for (int i = 0; i < args.length; i++) {
                  search += args[i];
                }
                player.sendMessage(
                    ChatColor.YELLOW + "Finding items under the keyword '" + search + "'...");

                ItemManager iManager = plugin.mItemManager;
                // Matching and any delivery of results are left to findItems.
                iManager.findItems(player, search);
              }
            })
        .register();
  }
}
