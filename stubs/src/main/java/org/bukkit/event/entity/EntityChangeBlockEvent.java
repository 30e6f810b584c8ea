// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity changes a block (a falling block lands, an enderman takes one, ...).
 */
public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {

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

    private final Block mBlock;
    private final Material mTo;

    /**
     * Bukkit passes BlockData here, not a Material.
     */
    public EntityChangeBlockEvent(Entity what, Block block, Material to) {
        super(what);
        mBlock = block;
        mTo = to;
    }
}
