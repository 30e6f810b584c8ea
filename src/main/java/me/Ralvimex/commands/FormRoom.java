/*
 * Registers the operator-only /formroom command with a room id, an entrance index and a direction
 * argument whose suggestions are the DoorDirection constants. On execution the sender is cast to
 * Player when it is one, and the parsed arguments are not read.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.dungeons.DoorDirection;

import org.bukkit.entity.Player;

public class FormRoom {
  public static void register(Core plugin) {
    new CommandAPICommand("formroom")
        .withArguments(
            new StringArgument("room_id"),
            new IntegerArgument("entrance_index"),
            new StringArgument("direction")
            .replaceSuggestions(
                ArgumentSuggestions.strings(
                    si -> {
                        // Suggestions are each constant's toString, in declaration order.
                        String[] directions = new String[DoorDirection.values().length];
                        for (int i = 0; i < DoorDirection.values().length; i++) {
                            DoorDirection direction = DoorDirection.values()[i];
                            directions[i] = direction.toString();
                        }
                        return directions;
                    })
            )
        )
        .withPermission(CommandPermission.OP)
        .executes(
            (sender, args) -> {
                // Non-player senders fall through without any feedback.
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                }
            })
        .register();
  }
}
