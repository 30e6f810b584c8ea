// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package io.papermc.paper.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

/**
 * An entity stands inside a block that acts on it (a cactus, a berry bush, ...).
 */
public class EntityInsideBlockEvent extends EntityEvent implements Cancellable {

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

    public EntityInsideBlockEvent(Entity entity, Block block) {
        super(entity);
        // Paper returns it from getBlock(); this stub has none.
        mBlock = block;
    }
}
