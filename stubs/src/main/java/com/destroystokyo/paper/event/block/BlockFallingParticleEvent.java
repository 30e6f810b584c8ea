// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper.event.block;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;

/**
 * A block is about to show falling particles (leaves, dripping, ...) at a location.
 */
public class BlockFallingParticleEvent extends BlockEvent implements Cancellable {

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
    private final Particle mParticle;

    public BlockFallingParticleEvent(Block block, Location location, Particle particle) {
        super(block);
        mLocation = location;
        mParticle = particle;
    }

    public Location getLocation() {
        return mLocation;
    }

    public Particle getParticle() {
        return mParticle;
    }
}
