/*
 * Registers an operator-only /refine command that opens the refinement menu for the player who
 * runs it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;
import me.Ralvimex.items.refinements.RefinementMenu;

import org.bukkit.entity.Player;

public class Refine {
    public static void register(Core plugin) {
        CommandAPICommand refine = new CommandAPICommand("refine")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // executes accepts any sender, so the instanceof check filters out non-players
                    // such as the console, which get no menu and no reply.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        RefinementMenu.openMenu(plugin, player);
                    }
                });
        refine.register();
    }
}
