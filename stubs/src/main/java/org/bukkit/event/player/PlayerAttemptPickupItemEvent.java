// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player walks over an item on the ground and would pick it up.
 */
public class PlayerAttemptPickupItemEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private boolean mCancelled;

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        mCancelled = cancel;
    }

    private final Item mItem;
    private final int mRemaining;

    public PlayerAttemptPickupItemEvent(Player player, Item item, int remaining) {
        super(player);
        mItem = item;
        // Stored but never read; Paper returns it by getRemaining.
        mRemaining = remaining;
    }

    public Item getItem() {
        return mItem;
    }
}
