/*
 * A callback that builds a category's menu icon for the player viewing it.
 */
package me.Ralvimex.player.options;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

interface OptionItemConstruct {
	ItemStack construct(Player owner);
}
