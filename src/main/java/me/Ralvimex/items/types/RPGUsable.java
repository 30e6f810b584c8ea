/*
 * Contract for usable items: a use action per item stack, plus a failure callback with a message.
 */
package me.Ralvimex.items.types;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface RPGUsable {
    void fail(Player player, String message);

    void use(ItemStack item, Core main, Player player);
}
