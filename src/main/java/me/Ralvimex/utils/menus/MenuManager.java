/*
 * Static map from player UUID to the page last registered for that player through setShopPage.
 */
package me.Ralvimex.utils.menus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MenuManager {

    //A hashmap with ids that will return the shop of the player
    private static Map<UUID, MenuPage> shop = new HashMap<>();

    /**
     * Before the mapping changes, each MenuSlot on the previous page that holds an item and has
     * mGiveBack set hands that item back: into the inventory when firstEmpty finds a free slot,
     * otherwise dropped at the player's location. This also runs when the same page is registered
     * again. A null page then removes the entry instead of storing it.
     */
    public static void setShopPage(Player player, MenuPage page) {
        MenuPage prevPage = shop.get(player.getUniqueId());
        if(prevPage != null) {
            for(MenuElement element : prevPage.getMenuItems()) {
                if(element != null) {
                    if(element instanceof MenuSlot) {
                        MenuSlot slot = (MenuSlot)element;
                        if(slot.mSlotItem != null) {
                            if(slot.mGiveBack) {
                                if(player.getInventory().firstEmpty() > -1) {
                                    player.getInventory().addItem(new ItemStack[]{slot.mSlotItem});
                                } else {
                                    player.getWorld().dropItemNaturally(player.getLocation(), slot.mSlotItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        if(page == null) {
            shop.remove(player.getUniqueId());
            return;
        }
        shop.put(player.getUniqueId(), page);
    }

    public static MenuPage getMenuPage(Player player) {
        return shop.get(player.getUniqueId());
    }

    public static boolean hasShopPage(Player player) {
        return shop.containsKey(player.getUniqueId());
    }

}
