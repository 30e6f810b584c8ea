/*
 * Registers the operator-only learnhandbook command, which looks up a handbook entry by ID and
 * marks it learned for the sending player. Tab completion offers every entry ID known to the
 * handbook manager.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.handbook.HandbookEntry;
import me.Ralvimex.player.handbook.HandbookManager;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LearnHandbook
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("learnhandbook")
			.withArguments(new StringArgument("handbook_id").replaceSuggestions(ArgumentSuggestions.strings((info) ->
			{
				HandbookManager handbookManager = plugin.mHandbookManager;
				// The suggestions are rebuilt from getEntries() on each completion request, so
				// they follow the manager's current entry list in its order.
				String[] suggestions = new String[handbookManager.getEntries().size()];
				for (int i = 0; i < suggestions.length; i++)
				{
					HandbookEntry entry = handbookManager.getEntries().get(i);
					suggestions[i] = entry.mId;
				}
				return suggestions;
			})))
			.withPermission(CommandPermission.OP)
			.executes((CommandSender sender, Object[] args) ->
			{
				if (sender instanceof Player)
				{
					Player player = (Player) sender;
					// A null lookup is reported as not found. Non-player senders pass the
					// permission check but get no reply.
					HandbookEntry entry = plugin.mHandbookManager.getEntry((String) args[0]);

					if (entry != null)
					{
						plugin.mHandbookManager.learnEntries(player, entry);
						player.sendMessage(ChatColor.GREEN + "Entry discovered!");
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Entry not found...");
					}
				}
			})
			.register();
	}
}
