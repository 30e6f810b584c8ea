/*
 * Registers the player-only /class command, alias /logout. It calls logout on the caller's
 * PlayerData only when no mobs are threatening the player and the scene manager reports no active
 * scene; otherwise a red warning names the check that blocked it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ClassCommand {
  public static void register(Core plugin) {
    LinkedHashMap<Player, Long> updateCooldowns = new LinkedHashMap<>();
    new CommandAPICommand("class")
        .withAliases("logout")
        .executesPlayer(
            (Player player, Object[] args) -> {
              PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());

              // The aggro check runs first, so a player who is in a cutscene and also has mobs
              // aggroed sees only the monster warning.
              if (data.getMobsThreatened().size() > 0)
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You cannot logout while monsters are aggroed onto you!");
              else if (plugin.mSceneManager.isInActiveScene(player))
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "You cannot logout while you are in a cutscene!");
              else data.logout();
            })
        .register();
  }
}
