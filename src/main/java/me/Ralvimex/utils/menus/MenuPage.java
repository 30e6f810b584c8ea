/*
 * One chest-style inventory menu for a single player, pairing each inventory slot with a
 * MenuElement in a 54-entry array so getMenuElement can return the element behind a slot. Elements
 * are placed one at a time or through a Boolean grid and are redrawn by updateElements. The page
 * becomes the player's current menu in MenuManager only when displayMenu opens it. Subclasses
 * override the empty event hooks and refresh.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.utils.CodeSnip;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuPage {

    public final Inventory inv;
    //Inventory has a max size of 54 slots
    private MenuElement[] menuItems = new MenuElement[54];
    protected final Player player;
    private MenuPage parent = null;
    private ItemStack back = null;
    private String paperTitle;

    private CodeSnip backArrowAction;
    public boolean mPlaySound;
    public boolean mMessage;
    public String mPageTag;

    //Boolean that tells if the page is paused or not
    public boolean mPause = false;

    /**
     * The sound and message flags start on and the tag starts null; size must be a multiple of
     * nine no larger than 54, to suit createInventory and the element array.
     */
    public MenuPage(Player player, String name, int size) {
        this.player = player;
        inv = Bukkit.createInventory(player, size, name);
        backArrowAction = null;
        mPlaySound = true;
        mMessage = true;
        mPageTag = null;
    }

    public MenuElement[] getMenuItems() {
        return menuItems;
    }

    /**
     * The slot counter advances over every cell of each non-null row, including null or false
     * cells, so a 3x9 grid with true at [1][0] fills slot 9; a null row is skipped without
     * advancing, which pulls later rows up.
     */
    public void setMenuElementDiagram(MenuElement element, Boolean[][] grid) {
        int slot = 0;
        for (int i = 0; i < grid.length; i++) {
            Boolean[] row = grid[i];
            if (row != null) {
                for (Boolean bool : row) {
                    if (bool != null) {
                        if (bool) {
                            inv.setItem(slot, element.getIcon());
                            menuItems[slot] = element;
                        }
                    }
                    slot++;
                }
            }
        }
    }

    public void setMenuElement(MenuElement element, int slot) {
        inv.setItem(slot, element.getIcon());
        menuItems[slot] = element;
    }

    public void onShopClose(InventoryCloseEvent event) {
    }

    public void onShopClick(InventoryClickEvent event) {
    }

    public void onInventoryClick(InventoryClickEvent event) {
    }

    public void onMenuSlotInteract(MenuSlot slot) {
    }

    /**
     * Updates every element and redraws its icon, or the item held by a slot
     */
    public void updateElements() {
        // A MenuSlot shows its held item unless that item is null or air, in which case its own
        // icon is drawn again.
        for (int i = 0; i < menuItems.length; i++) {
            MenuElement element = menuItems[i];
            if (element != null) {
                element.update();
                if (element instanceof MenuSlot) {
                    MenuSlot slot = (MenuSlot) element;
                    if (slot.mSlotItem != null && slot.mSlotItem.getType() != Material.AIR) {
                        inv.setItem(i, slot.mSlotItem);
                    } else {
                        inv.setItem(i, element.getIcon());
                    }
                } else {
                    inv.setItem(i, element.getIcon());
                }
            }
        }
    }

    public MenuElement getMenuElement(int slot) {
        return menuItems[slot];
    }

    public void displayMenu() {
        if (parent != null || backArrowAction != null) {
            // This is the middle slot of the last row, for example 54 - 5 = 49; the arrow goes
            // only into the inventory and not into menuItems, so an element at that slot keeps its
            // entry and updateElements would draw its icon over the arrow.
            int backSlot = inv.getSize() - 5;
            ItemStack back = new ItemStack(Material.ARROW);
            ItemMeta backMeta = back.getItemMeta();
            backMeta.setDisplayName(ChatColor.RED + "Go Back");
            back.setItemMeta(backMeta);
            inv.setItem(backSlot, back);
            this.back = back;
        }
        player.openInventory(inv);
        // Because registration follows the open, MenuManager still holds the previous page while
        // the new inventory opens, and the give-back of the previous page's items runs afterwards.
        MenuManager.setShopPage(player, this);
    }

    public void setPaperTitle(String title) {
        paperTitle = title;
    }

    public ItemStack getBackArrow() {
        return back;
    }

    public CodeSnip getBackArrowAction() {
        return backArrowAction;
    }

    public void setBackArrowAction(CodeSnip code) {
        backArrowAction = code;
    }

    public void setParent(MenuPage page) {
        parent = page;
    }

    public MenuPage getParent() {
        return parent;
    }

    public Inventory getInventory() {
        return inv;
    }

    public void refresh() {

    }

}
