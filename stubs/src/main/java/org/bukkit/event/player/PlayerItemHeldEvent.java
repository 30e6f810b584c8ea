// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player changes the selected hot bar slot.
 */
public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {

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

    /**
     * The previous slot is kept, but unlike Paper's getPreviousSlot, nothing returns it.
     */
    private final int mPrevious;
    private final int mCurrent;

    public PlayerItemHeldEvent(Player player, int previous, int current) {
        super(player);
        mPrevious = previous;
        mCurrent = current;
    }

    public int getNewSlot() {
        return mCurrent;
    }
}
