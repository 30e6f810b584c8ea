/*
 * Registers the operator-only /enchantrpgitem command, which looks up an enchantment by id and
 * level for the item in the player's main hand. When that item is an RPG item, a clone is handed
 * to the enchantment's enchantItem routine. The callback passed with it stores the enchantment's
 * JSON in the clone's NBT, lets the RPG item rebuild the stack and gives the result to the player,
 * so the held stack is not edited here. Tab completion lists every registered enchantment id.
 */
package me.Ralvimex.commands;

import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import de.tr7zw.nbtapi.NBTItem;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.TextArgument;

import java.util.Collection;
import java.util.HashSet;

import me.Ralvimex.Core;
import me.Ralvimex.items.enchantments.core.EnchantmentManager;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EnchantRPGItem {
  public static void register(Core plugin) {
    new CommandAPICommand("enchantrpgitem")
        .withArguments(

            new TextArgument("enchantment_id")
                .replaceSuggestions(
                    ArgumentSuggestions.strings(
                        si -> {
                          EnchantmentManager manager = plugin.mEnchantmentManager;
                          String[] suggestions = new String[manager.getEnchantments().size()];
                          for (int i = 0; i < suggestions.length; i++) {
                            RPGEnchantment enchantment = manager.getEnchantments().get(i);
                            // Ids are wrapped in double quotes because a TextArgument accepts
                            // quoted text, so an id containing spaces still parses as one
                            // argument.
                            suggestions[i] = "\"" + enchantment.mId + "\"";
                          }
                          return suggestions;
                        })),
            new IntegerArgument("level"))
        .withPermission(CommandPermission.OP)
        .executes(
            (sender, args) -> {
              if (sender instanceof Player) {
                Player player = (Player) sender;
                ItemStack main = player.getInventory().getItemInMainHand();
                // An empty hand counts as an invalid item; console senders fall through to the
                // final return without any message.
                if (main != null && main.getType() != Material.AIR) {
                  EnchantmentManager manager = plugin.mEnchantmentManager;
                  RPGEnchantment enchantment =
                      manager.getEnchantment((String) args[0], (int) args[1], main, player);
                  if (enchantment != null) {

                    ItemStack updated = main.clone();

                    RPGItem rpgItem = Utils.getRPGItem(updated);
                    if (rpgItem != null) {
                      // The NBT is written on a wrapper around the clone, not on the held item,
                      // and is read back only inside the callback.
                      NBTItem nbt = new NBTItem(updated);
                      nbt.setString("EnchantmentJson", enchantment.getAsJsonObject().toString());

                      // A point one block in front of the player's eyes along the look direction,
                      // passed to enchantItem as its location.
                      Location loc =
                          player.getEyeLocation().add(player.getLocation().getDirection());

                      // The player receives the item only when enchantItem runs this callback, so
                      // that routine decides when, or whether, the item is given.
                      enchantment.enchantItem(
                          main.clone(),
                          loc,
                          player,
                          () -> {
                            // giveItems takes a collection, so the single rebuilt stack is wrapped
                            // in a set.
                            Collection<ItemStack> items = new HashSet<ItemStack>();
                            items.add(rpgItem.updateItemStack(nbt.getItem()));
                            InventoryUtils.giveItems(player, items, false);
                          });
                    } else player.sendMessage(ChatColor.RED + "This is not an RPG Item!");
                  } else player.sendMessage(ChatColor.RED + "Invalid Enchantment!");
                } else player.sendMessage(ChatColor.RED + "Invalid item!");
              } else return;
            })
        .register();
  }
}
