/*
 * Registers the operator-only mainscoreboard command, which switches the sending player's
 * displayed scoreboard to the server's main scoreboard.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MainScoreboard
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("mainscoreboard")
			.withPermission(CommandPermission.OP)
			.executes((CommandSender sender, Object[] args) ->
			{
				if (sender instanceof Player)
				{
					Player player = (Player) sender;

					// This command keeps no record of the previous scoreboard, and console senders
					// are ignored.
					player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
					player.sendMessage(ChatColor.GREEN + "Scoreboard set back to the Main Minecraft Scoreboard. To get back the custom scoreboards, you will need to relog.");
				}
			})
			.register();
	}
}
