/*
 * Registers /sit for players: if the player is on the ground, a Seat is created at their current
 * location and sit() is called; otherwise they get a red message and nothing else happens.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;
import me.Ralvimex.player.Seat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Sit {
    public static void register(Core plugin) {
        new CommandAPICommand("sit")
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        if (!player.isOnGround()) {
                            player.sendMessage(ChatColor.RED + "You tried to sit on nothing. It was ineffective...");
                            return;
                        }
                        Seat seat = new Seat(plugin, player, player.getLocation());
                        seat.sit();
                    }
                })
                .register();
    }
}
