/*
 * Registers /attributes, with the alias att, which opens the attribute menu for the player who
 * runs it once they have a class.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeMenu;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class AttributeCommand {

    public static void register(Core plugin) {

        new LinkedHashMap<>();

        new CommandAPICommand("attributes")
                .withAliases("att")
                .executes((sender, args) -> {
                    Player player = (Player) sender;
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    // A null mClassData means no class has been chosen yet. The player gets the
                    // refusal and the menu is not opened.
                    if (data.mClassData == null) {
                        player.sendMessage(ChatColor.RED + "You cannot use this command until you select a class!");
                        return;
                    }

                    AttributeMenu.openAttributeMenu(plugin, (Player) sender, null);
                }).register();
    }

}
