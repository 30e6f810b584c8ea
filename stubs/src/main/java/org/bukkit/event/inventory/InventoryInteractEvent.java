// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/**
 * A player acts inside an open window. Cancelling denies the action.
 */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {

    private Result mResult = Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return mResult == Result.DENY;
    }

    @Override
    public void setCancelled(boolean toCancel) {
        mResult = toCancel ? Result.DENY : Result.DEFAULT;
    }
}
