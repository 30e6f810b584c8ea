/*
 * Registers the operator-only /entershard command, which takes a shard id. Its suggestions are
 * rebuilt from the shard manager's list on each completion request. The executor resolves the id
 * through the manager and calls enterShard for the player, or sends a red shard-formatted message
 * when no shard matches.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.Shard;
import me.Ralvimex.shards.ShardManager;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class EnterShard {
  public static void register(Core plugin) {
    new CommandAPICommand("entershard")
        .withArguments(
            new StringArgument("shard")
                .replaceSuggestions(
                    ArgumentSuggestions.strings(
                        si -> {
                          ShardManager shardManager = plugin.mShardManager;
                          // Sized from the list and filled by index, giving one suggestion per
                          // shard in list order.
                          String[] suggestions = new String[shardManager.getShards().size()];
                          for (int i = 0; i < suggestions.length; i++) {
                            Shard shard = shardManager.getShards().get(i);
                            suggestions[i] = shard.mId;
                          }
                          return suggestions;
                        })))
        .withPermission(CommandPermission.OP)
        .executesPlayer(
            (Player player, Object[] args) -> {
              ShardManager shardManager = plugin.mShardManager;
              // A StringArgument accepts only a single unquoted word, so shard ids containing
              // spaces cannot be typed here.
              Shard shard = shardManager.getShard((String) args[0]);
              if (shard != null) shardManager.enterShard(player, shard);
              else
                FormattedMessage.sendMessage(
                    player, MessageFormat.SHARD, ChatColor.RED + "Invalid Shard ID.");
            })
        .register();
  }
}
