/*
 * Routes inventory clicks and closes for players who have a menu page registered with MenuManager.
 * Clicks in the page's own inventory are cancelled and passed to the MenuElement under the slot. A
 * MenuItem runs its action if its prerequisites pass, and a MenuSlot swaps items between the
 * cursor and the slot's stored item. Shift-clicks in the player's own inventory try to move the
 * item into the first accepting empty MenuSlot. After each MenuSlot change, the page's mPause flag
 * blocks clicks for three ticks, and closing the inventory clears the player's page so later
 * events are ignored.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class MenuPageListener implements Listener {
    /**
     * Plugin instance, used here only as the owner of the scheduled task that lifts the pause.
     */
    private Core mPlugin;

    public MenuPageListener(Core core) {
        mPlugin = core;
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player)event.getPlayer();
        if (MenuManager.hasShopPage(player)) {
            MenuPage menuPage = MenuManager.getMenuPage(player);
            // The page's close hook runs first, then the mapping is cleared so that no later click
            // is routed to this page.
            menuPage.onShopClose(event);
            MenuManager.setShopPage(player, null);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // A click outside any inventory window has a null clicked inventory and is ignored.
        if (event.getClickedInventory() != null) {
            Inventory inv = event.getClickedInventory();
            InventoryView view = event.getView();
            Player player = (Player)event.getWhoClicked();
            if (MenuManager.hasShopPage(player)) {
                MenuPage page = MenuManager.getMenuPage(player);
                // While the page is paused, every click is cancelled, in the menu and in the
                // player's own inventory alike, so no item moves until the scheduled reset.
                if (page.mPause) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Do you want your items to spontaneously disappear!? Slow down!");
                } else {
                    // The click goes to the page's hook and is then cancelled, so no vanilla item
                    // movement happens here and every item change below is done by hand.
                    if (page.getInventory().equals(inv)) {
                        page.onShopClick(event);
                        event.setCancelled(true);
                        if (page.getMenuElement(event.getSlot()) != null) {
                            MenuElement element = page.getMenuElement(event.getSlot());
                            if (element instanceof MenuItem) {
                                MenuItem item = (MenuItem)element;
                                // A null prerequisite set counts as satisfied; otherwise
                                // checkPrerequisites decides.
                                if (item.prerequisites == null || item.checkPrerequisites(player)) {
                                    if (item.getAction() != null) {
                                        // All four action overloads run in this order on every
                                        // allowed click: no arguments, the player as target, the
                                        // click type, then the player and click type together.
                                        item.getAction().run();
                                        item.getAction().runOnTarget(player);
                                        item.getAction().run(event.getClick());
                                        item.getAction().run(player, event.getClick());
                                    }
                                }
                            } else if (element instanceof MenuSlot) {
                                MenuSlot slot = (MenuSlot)element;
                                ItemStack cursor = view.getCursor();
                                // The flag is set before any item moves and is cleared by the task
                                // scheduled at the end of this branch, whether or not the swap
                                // succeeded.
                                page.mPause = true;
                                if (cursor != null && cursor.getType() != Material.AIR) {
                                    // A null message means the cursor item is accepted; any other
                                    // string is sent to the player and nothing moves.
                                    String errorMessage = slot.mRequirements.canPutInSlot(cursor);
                                    if (errorMessage == null) {
                                        // The cursor item is cloned before the cursor is
                                        // overwritten. For example, with a sword on the cursor
                                        // over a slot holding a shield, the shield goes to the
                                        // cursor and the sword's clone becomes the slot item.
                                        ItemStack clone = cursor.clone();
                                        if (slot.mSlotItem != null) {
                                            view.setCursor(slot.mSlotItem);
                                        } else {
                                            // When the slot held nothing, both the clicked slot
                                            // and the cursor are set to air, so the item now lives
                                            // only in mSlotItem.
                                            event.setCurrentItem(new ItemStack(Material.AIR));
                                            view.setCursor(new ItemStack(Material.AIR));
                                        }

                                        slot.update(clone);
                                        slot.mSlotItem = clone;
                                    } else {
                                        player.sendMessage(errorMessage);
                                    }
                                } else if (slot.mSlotItem != null) {
                                    // firstEmpty returns -1 when the player's inventory is full,
                                    // so a shift-click then falls back to putting the item on the
                                    // cursor.
                                    if (event.isShiftClick() && player.getInventory().firstEmpty() > -1) {
                                        player.getInventory().setItem(player.getInventory().firstEmpty(), slot.mSlotItem);
                                    } else {
                                        view.setCursor(slot.mSlotItem);
                                    }

                                    // update gets null when the slot is emptied, so overrides must
                                    // handle a null item.
                                    slot.update((ItemStack)null);
                                    slot.mSlotItem = null;
                                }

                                page.updateElements();
                                // The delay is 3 ticks, about 0.15 seconds at the normal 20 ticks
                                // per second.
                                Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                                    page.mPause = false;
                                }, 3L);
                            }
                        }
                    } else if (inv.equals(player.getInventory())) {
                        page.onInventoryClick(event);
                        if (event.isShiftClick()) {
                            event.setCancelled(true);
                            ItemStack item = event.getCurrentItem();
                            if (item == null || item.getType() == Material.AIR) {
                                return;
                            }

                            boolean found = false;

                            // Elements are scanned in getMenuItems order, and the first empty
                            // MenuSlot whose requirements accept the item takes the original
                            // stack, not a clone.
                            for (MenuElement element : page.getMenuItems()) {
                                if (element instanceof MenuSlot) {
                                    MenuSlot slot = (MenuSlot)element;
                                    String errorMessage = slot.mRequirements.canPutInSlot(item);
                                    if (errorMessage == null && slot.mSlotItem == null) {
                                        found = true;
                                        event.setCurrentItem(new ItemStack(Material.AIR));
                                        slot.mSlotItem = item;
                                        slot.update(item);
                                        page.updateElements();
                                        break;
                                    }
                                }
                            }

                            // If no slot took the item and the page inventory has a free slot, the
                            // item moves to the player's first empty slot. The event stays
                            // cancelled, so nothing moves when that inventory is full.
                            if (!found && page.inv.firstEmpty() >= 0) {
                                if (item == null || item.getType() == Material.AIR) {
                                    return;
                                }

                                int first = player.getInventory().firstEmpty();
                                event.setCancelled(true);
                                if (first >= 0) {
                                    event.setCurrentItem(new ItemStack(Material.AIR));
                                    player.getInventory().setItem(first, item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
