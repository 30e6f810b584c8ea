// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

/**
 * A player picks a trade (by its index in the merchant's recipe list) in an open trade window.
 */
public class TradeSelectEvent extends InventoryInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final int mIndex;

    public TradeSelectEvent(InventoryView transaction, int newIndex) {
        super(transaction);
        mIndex = newIndex;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public MerchantInventory getInventory() {
        return (MerchantInventory) super.getInventory();
    }

    public Merchant getMerchant() {
        return getInventory().getMerchant();
    }
}
