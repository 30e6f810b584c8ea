/*
 * Registers /reloaditems, alias ritems, for operators. In one pass it reloads recipes, item
 * modifiers, affixes, affix groups and items, then rebuilds recipes before announcing the reload.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.LinkedHashMap;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadItems {
    public static void register(Core plugin) {
        new LinkedHashMap<>();

        CommandAPICommand reloadItems = new CommandAPICommand("reloaditems")
                .withAliases("ritems")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Recipe handling brackets the item loads: loadRecipes runs first and
                    // constructRecipes runs only after loadItems has returned; an exception at any
                    // step skips the rest and the broadcast.
                    plugin.mRecipeManager.loadRecipes();
                    plugin.mItemManager.loadModifiers();
                    plugin.mItemManager.loadAffixes();
                    plugin.mItemManager.loadAffixGroups();
                    plugin.mItemManager.loadItems();
                    plugin.mRecipeManager.constructRecipes();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All items, modifiers, and recipes reloaded!");
                });
        reloadItems.register();
    }
}
