/*
 * Registers the player-only /resetdps command, which looks up the sender's PlayerData by UUID,
 * clears its damage recorder, then confirms with a green info message and a page-turn sound.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ResetDPS {
    public static void register(Core plugin) {
        new CommandAPICommand("resetdps")
                .executesPlayer((player, args) -> {
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.mDamageRecorder.reset();
                    // The '&a' code is turned into the green chat color by
                    // translateAlternateColorCodes before the message is sent.
                    FormattedMessage.sendMessage(player, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&aDPS Recorder reset!"));
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 2f, 1.5f);

                })
                .register();
    }
}
