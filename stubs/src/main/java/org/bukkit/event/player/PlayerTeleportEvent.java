// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player is about to be teleported; listeners may change the destination.
 */
public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {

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

    private Location mFrom;
    private Location mTo;
    private final TeleportCause mCause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player);
        mFrom = from;
        mTo = to;
        mCause = cause;
    }

    /**
     * Paper's event extends PlayerMoveEvent and inherits getTo from it; this stub extends
     * PlayerEvent and keeps its own fields.
     */
    public Location getTo() {
        return mTo;
    }

    public void setTo(Location to) {
        mTo = to;
    }

    public TeleportCause getCause() {
        return mCause;
    }

    public enum TeleportCause {
        COMMAND,
        PLUGIN,
        SPECTATE,
        UNKNOWN
    }
}
