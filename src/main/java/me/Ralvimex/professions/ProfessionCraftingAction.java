/*
 * Creates the runnable that carries out one craft from a crafter, spawn location, result item and
 * used ingredients.
 */
package me.Ralvimex.professions;

import java.util.List;

import me.Ralvimex.items.types.RPGItem;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ProfessionCraftingAction
{
	ProfessionRunnable craftRunnable(Player crafter, Location craftSpawnLoc, RPGItem result, List<ItemStack> ingredients);
}
