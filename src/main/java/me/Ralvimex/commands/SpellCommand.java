/*
 * Registers /spells with the alias /sp. It opens the skill main menu for the sender once they have
 * a class, and refuses with a red message while their class data is null.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.player.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class SpellCommand {

    public static void register(Core plugin) {
        new LinkedHashMap<>();
        new CommandAPICommand("spells")
                .withAliases("sp")
                .executes((sender, args) -> {
                    // The sender is cast straight to Player, so the command expects to be run by a
                    // player.
                    Player player = (Player) sender;
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    if (data.mClassData == null) {
                        player.sendMessage(ChatColor.RED + "You cannot use this command until you select a class!");
                        return;
                    }
                    SkillMenu.openMainMenu(plugin, player, null);
                })
                .register();
    }
}
