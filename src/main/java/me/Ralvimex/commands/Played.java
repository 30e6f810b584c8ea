/*
 * Registers the playtime command, which formats the sending player's class playtime into days,
 * hours, minutes and seconds and sends it in a hex color.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Played
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("playtime")
			.executes((sender, args) ->
			{
				if (sender instanceof Player player)
				{
					PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());

					if (data.mClassData != null)
					{
						// convertTicksIntoTime returns units smallest first, with seconds at index
						// 0 and days at index 3.
						long[] times = Utils.convertTicksIntoTime(data.mClassData.mPlayTime);

						long days = times[3];
						long hours = times[2];
						long minutes = times[1];
						long seconds = times[0];

						String message = "Total time played:";

						List<String> toJoin = new ArrayList<>();

						// Units that are zero are left out. For 0 days, 2 hours, 0 minutes and 5
						// seconds the message reads "Total time played: 2 Hours, 5 Seconds", and
						// if every unit is zero nothing follows the colon.
						if (days > 0)
							toJoin.add(" " + days + " Days");

						if (hours > 0)
							toJoin.add(" " + hours + " Hours");

						if (minutes > 0)
							toJoin.add(" " + minutes + " Minutes");

						if (seconds > 0)
							toJoin.add(" " + seconds + " Seconds");

						message += String.join(",", toJoin);

						player.sendMessage(Utils.getColor("#ffea00") + message);
					}
					else
					{
						player.sendMessage(ChatColor.RED + "You do not have a class selected!");
					}
				}
			})
			.register();
	}
}
