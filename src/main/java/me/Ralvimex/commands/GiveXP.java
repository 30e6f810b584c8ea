/*
 * Registers the operator-only /givexp command, which adds an integer amount of XP to a named
 * player's PlayerData, plays a level-up sound to that player and sends them a bracketed gain
 * message.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.PlayerArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class GiveXP {

  /**
   * Wraps text in dark gray brackets; the closing bracket's color is set again because the text
   * may switch colors inside.
   */
  private static String bracketText(String text) {
    return ChatColor.DARK_GRAY + "[" + text + ChatColor.DARK_GRAY + "]";
  }

  public static void register(Core plugin) {
    new CommandAPICommand("givexp")
        .withAliases("givexp")
        .withPermission(CommandPermission.OP)
        .withArguments(new PlayerArgument("player"), new IntegerArgument("amount"))
        .executes(
            (sender, args) -> {
              // The target comes from the argument, not the sender, so the console can use it too;
              // the amount is forwarded to giveXP as given, negatives included.
              Player player = (Player) args[0];
              int amt = (int) args[1];

              PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
              data.giveXP(amt);
              // A pitch of 1.15 plays the sound slightly higher than normal.
              player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.15f);

              player.sendMessage(
                  bracketText(Utils.getColor("#73deff") + "+" + amt + " " + Utils.getColor("#93ff73") + "Experience Points"));
            })
        .register();
  }
}
