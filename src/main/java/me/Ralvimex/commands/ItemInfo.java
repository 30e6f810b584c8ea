/*
 * Registers the iteminfo command, which reports the RPG item ID of whatever the player holds in
 * the main hand. The held stack is resolved through Utils.getRPGItem; an empty hand gets a plain
 * chat error, and a stack that maps to no RPG item gets a warning-formatted message.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemInfo
{
	public static void register()
	{
		new CommandAPICommand("iteminfo")
			.executesPlayer((Player player, Object[] args) ->
			{
				ItemStack item = player.getInventory().getItemInMainHand();
				if (item.getType() != Material.AIR)
				{
					RPGItem rpgItem = Utils.getRPGItem(item);

					if (rpgItem != null)
						FormattedMessage.sendMessage(player, MessageFormat.INFO, ChatColor.GREEN + "RPG Item ID: " + ChatColor.WHITE + rpgItem.mId);
					else
						FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "That is not a valid RPG Item!");
				}
				else
				{
					player.sendMessage(ChatColor.RED + "Invalid item!");
				}
			})
			.register();
	}
}
