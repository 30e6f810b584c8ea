// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks a slot of an open window. The raw slot counts across the whole window: the
 * top inventory's slots first, then the bottom one's.
 */
public class InventoryClickEvent extends InventoryInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final int mRawSlot;
    private final ClickType mClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        mRawSlot = rawSlot;
        mClick = click;
    }

    /**
     * The slot within the clicked inventory, or -1 when the click was outside the window.
     */
    public int getSlot() {
        if (mRawSlot < 0) {
            return -1;
        }
        int top = getView().getTopInventory().getSize();
        // A plain offset here; Bukkit also remaps player inventory rows so the hotbar gives slots
        // 0 to 8.
        return mRawSlot < top ? mRawSlot : mRawSlot - top;
    }

    /**
     * The inventory the clicked slot belongs to, or null when the click was outside the window.
     */
    public Inventory getClickedInventory() {
        if (mRawSlot < 0) {
            return null;
        }
        return mRawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public void setCurrentItem(ItemStack stack) {
        Inventory clicked = getClickedInventory();
        if (clicked != null) {
            clicked.setItem(getSlot(), stack);
        }
    }

    /**
     * The item the player holds on the cursor.
     */
    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    public ClickType getClick() {
        return mClick;
    }

    public boolean isShiftClick() {
        return mClick.isShiftClick();
    }
}
