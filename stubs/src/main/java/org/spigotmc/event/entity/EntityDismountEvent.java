// Stand-in for the Spigot 1.19.2 API: only what the plug-in calls.
package org.spigotmc.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

/**
 * An entity gets off the entity it rides (the dismounted one).
 */
public class EntityDismountEvent extends EntityEvent implements Cancellable {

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

    private final Entity mDismounted;

    public EntityDismountEvent(Entity what, Entity dismounted) {
        super(what);
        mDismounted = dismounted;
    }

    public Entity getDismounted() {
        return mDismounted;
    }
}
