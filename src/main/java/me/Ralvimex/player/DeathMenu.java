/*
 * Shows a four-row death menu with one tile that respawns the player. The nearest safe spot is
 * looked up once, when the menu opens. Its zone name goes in the tile's lore, and the click
 * respawns the player at that spot. If no spot is found, the lore warns of world spawn and the
 * click respawns there instead.
 */
package me.Ralvimex.player;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathMenu {

    public static void openDeathMenu(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        MenuPage page = new MenuPage(player, "Death Menu", 9 * 4);
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName("" + ChatColor.RED);
        filler.setItemMeta(fillerMeta);
        // Rows of the diagram match the four menu rows; true marks a filler pane, framing a 7x2
        // inner area.
        page.setMenuElementDiagram(new MenuItem(filler), new Boolean[][]{{true, true, true, true, true, true, true, true, true},
                {true, false, false, false, false, false, false, false, true},
                {true, false, false, false, false, false, false, false, true},
                {true, true, true, true, true, true, true, true, true}});

        // A null result means no safe spot was found, and both the lore and the click action below
        // fall back to the world spawn.
        DeathSafeSpot safeSpot = plugin.mDeathManager.findNearestSafeSpot(data, player.getLocation());

        ItemStack item = new ItemStack(Material.SKELETON_SKULL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.getColor("#cc0000") + "Respawn @ Safe Spot");
        List<String> lore = new ArrayList<>();
        for (String str : Utils.getSplitLore("Releases your soul and respawns you at the nearest Safe Spot.", 24)) {
            lore.add(ChatColor.GRAY + str);
        }
        if (safeSpot != null) {
            lore.add(ChatColor.GRAY + "Safe Spot Location: " + ChatColor.WHITE + safeSpot.mZone.mName);
        } else {
            for (String str : Utils.getSplitLore("You will respawn at this world's Spawn Location.", 24)) {
                lore.add(ChatColor.RED + str);
            }
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        MenuItem menuItem = new MenuItem(item);
        menuItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // The inventory is closed before respawning, so the menu does not stay open over
                // the respawned player.
                player.closeInventory();
                if (safeSpot != null) {
                    data.respawn(safeSpot.mLoc);
                } else {
                    data.respawn(player.getWorld().getSpawnLocation());
                }

            }
        });
        // 9 * 2 + 4 is slot 22, the center of the third row.
        page.setMenuElement(menuItem, 9 * 2 + 4);
        page.displayMenu();
    }
}
