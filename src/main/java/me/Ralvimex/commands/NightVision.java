/*
 * Registers the operator-only nightvision command, alias nv, which toggles night vision on the
 * sending player and gives a notice message and a beacon sound.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightVision
{
	public static void register()
	{
		new CommandAPICommand("nightvision")
			.withPermission(CommandPermission.OP)
			.withAliases("nv")
			.executesPlayer((Player player, Object[] args) ->
			{
				PotionEffect effect = player.getPotionEffect(PotionEffectType.NIGHT_VISION);
				// Any active night vision effect counts as on, whatever its source or remaining
				// duration, and is removed.
				if (effect != null)
				{
					player.removePotionEffect(PotionEffectType.NIGHT_VISION);
					FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "You no longer have nocturnal vision.");
					player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 5f, 1.5f);
				}
				else
				{
					// A duration of 19999980 ticks is 999999 seconds at 20 ticks per second.
					// Amplifier 0 is level I, ambient is true and particles are hidden.
					player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 19999980, 0, true, false));
					FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.GREEN + "You now have nocturnal vision.");
					player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 5f, 2f);
				}
			})
			.register();
	}
}
