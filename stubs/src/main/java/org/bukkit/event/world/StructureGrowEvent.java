// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A structure (a tree, a huge mushroom) grows from a sapling, by bone meal when a player is given.
 */
public class StructureGrowEvent extends WorldEvent implements Cancellable {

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

    private final Location mLocation;
    private final Player mPlayer;

    public StructureGrowEvent(Location location, Player player) {
        super(location.getWorld());
        mLocation = location;
        // Never read here; Bukkit returns these by getLocation and getPlayer.
        mPlayer = player;
    }
}
