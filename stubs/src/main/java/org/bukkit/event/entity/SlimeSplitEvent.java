// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A slime dies and splits into smaller ones.
 */
public class SlimeSplitEvent extends EntityEvent implements Cancellable {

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

    private int mCount;

    public SlimeSplitEvent(LivingEntity slime, int count) {
        super(slime);
        mCount = count;
    }

    @Override
    public LivingEntity getEntity() {
        // Paper's getEntity returns Slime and its constructor takes one; the count is stored here
        // with no getter or setter.
        return (LivingEntity) entity;
    }
}
