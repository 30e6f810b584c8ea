// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity turns into one or more others (a villager struck by lightning, a slime split, ...).
 */
public class EntityTransformEvent extends EntityEvent implements Cancellable {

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

    private final List<Entity> mConverted;

    /**
     * Bukkit also takes a TransformReason; this stub has none.
     */
    public EntityTransformEvent(Entity original, List<Entity> convertedList) {
        super(original);
        mConverted = convertedList;
    }
}
