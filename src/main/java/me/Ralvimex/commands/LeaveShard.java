/*
 * Registers the operator-only leaveshard command, which removes the sending player from their
 * current shard.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.BooleanArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class LeaveShard
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("leaveshard")
			.withAliases("leaveshard")
			.withPermission(CommandPermission.OP)
			.withArguments(new BooleanArgument("abandon"))
			.executesPlayer((Player player, Object[] args) ->
			{
				ShardInstance shardInstance = plugin.mShardManager.getShard(player);

				// The required boolean argument is passed straight through as the abandon flag,
				// along with a fixed true third argument. A player in no shard only gets a
				// shard-formatted error.
				if (shardInstance != null)
					shardInstance.removePlayer(player, (boolean) args[0], true);
				else
					FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "You are not in a Shard!");
			})
			.register();
	}
}
