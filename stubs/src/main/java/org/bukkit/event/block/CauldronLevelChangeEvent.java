// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A cauldron's level is about to change, for a reason, possibly by an entity.
 */
public class CauldronLevelChangeEvent extends BlockEvent implements Cancellable {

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

    private final Entity mEntity;
    private final ChangeReason mReason;

    /**
     * Bukkit's constructor also takes the new BlockState; this stub keeps none.
     */
    public CauldronLevelChangeEvent(Block block, Entity entity, ChangeReason reason) {
        super(block);
        mEntity = entity;
        mReason = reason;
    }

    public ChangeReason getReason() {
        return mReason;
    }

    public enum ChangeReason {
        ARMOR_WASH,
        BANNER_WASH,
        UNKNOWN
    }
}
