/*
 * Registers the operator-only joinshard command, which moves the sender into the shard that the
 * named player currently belongs to.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.PlayerArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.shards.ShardManager;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class JoinShard
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("joinshard")
			.withArguments(new PlayerArgument("player"))
			.withPermission(CommandPermission.OP)
			.executesPlayer((Player player, Object[] args) ->
			{
				ShardManager shardManager = plugin.mShardManager;
				// args[0] is the target from the player argument, but the sender is the one added.
				// A target who is in no shard produces a shard-formatted error instead.
				ShardInstance shard = shardManager.getShard((Player) args[0]);

				if (shard != null)
					shard.addPlayer(player);
				else
					FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "That player is not in a Shard!");
			})
			.register();
	}
}
