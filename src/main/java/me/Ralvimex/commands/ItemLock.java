/*
 * Registers itemlock and its three aliases as a toggle that adds or removes a boolean NBT flag on
 * the main-hand item and tells the player whether the item can now be dropped. Only player senders
 * get a response.
 */
package me.Ralvimex.commands;

import de.tr7zw.nbtapi.NBTItem;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class ItemLock
{
	public static void register(Core plugin)
	{
		new CommandAPICommand("itemlock")
			.withAliases("lock", "ilock", "il")

			.executes((CommandSender sender, Object[] args) ->
			{
				if (sender instanceof Player)
				{
					Player player = (Player) sender;
					ItemStack item = player.getInventory().getItemInMainHand();

					if (item != null && item.getType() != Material.AIR)
					{
						NBTItem nbt = new NBTItem(item);

						// Whether the key is present decides the state, not its boolean value, so
						// removing the key is what unlocks the item.
						if (nbt.hasKey("ItemLockNBTTag"))
						{
							nbt.removeKey("ItemLockNBTTag");
							// Both branches write nbt.getItem() back into the main hand, so the
							// edited stack replaces the one the player holds.
							player.getInventory().setItem(EquipmentSlot.HAND, nbt.getItem());
							player.sendMessage(ChatColor.RED + "Item Lock removed! You can now drop this item.");
							player.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_CLOSE, 1, 2);
						}
						else
						{
							nbt.setBoolean("ItemLockNBTTag", true);
							player.getInventory().setItem(EquipmentSlot.HAND, nbt.getItem());
							player.sendMessage(ChatColor.GREEN + "Item Lock applied! You can no longer drop this item.");
							player.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1, 2);
						}
					}
					else
					{
						player.sendMessage(ChatColor.RED + "Invalid item!");
					}
				}
			})
			.register();
	}
}
