// Stand-in for the Paper 1.19.2 API: only what the stand-in server calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player moves or turns, from one location to another; cancelled, the player stays where it was.
 */
public class PlayerMoveEvent extends PlayerEvent implements Cancellable {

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

    private final Location mFrom;
    private final Location mTo;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        mFrom = from;
        // Never readable here; Bukkit has getFrom, getTo and setters for both.
        mTo = to;
    }
}
