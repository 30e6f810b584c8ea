// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A block fades, melts or dries up (ice melting, coral dying, ...). The new type is what the block becomes.
 */
public class BlockFadeEvent extends BlockEvent implements Cancellable {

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

    private final Material mNewType;

    /**
     * Takes a Material here; Bukkit's constructor takes the new BlockState.
     */
    public BlockFadeEvent(Block block, Material newType) {
        super(block);
        mNewType = newType;
    }
}
