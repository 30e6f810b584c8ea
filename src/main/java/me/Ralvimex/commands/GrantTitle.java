/*
 * Registers the operator-only /granttitle command, which passes the given title id to the title
 * manager for the sending player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

public class GrantTitle {
  public static void register(Core plugin) {
    new CommandAPICommand("granttitle")
        .withArguments(new StringArgument("title_id"))
        .withPermission(CommandPermission.OP)
        .executes(
            (sender, args) -> {
              if (sender instanceof Player) {
                Player player = (Player) sender;

                // Titles go only to the sender; console senders are skipped.
                plugin.mTitleManager.grantTitle(player, (String) args[0]);
              }
            })
        .register();
  }
}
