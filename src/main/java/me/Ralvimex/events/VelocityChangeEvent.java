/*
 * Offers a velocity for an entity to listeners, who may replace the vector with setVelocity or
 * cancel the change. The entity and the change type stay as constructed.
 */
package me.Ralvimex.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.util.Vector;

public class VelocityChangeEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private Entity mEntity;
    private Vector mVelocity;
    private VelocityChangeType mType;

    private boolean isCancelled = false;

    /**
     * When no type argument is passed, the change is labelled OTHER.
     */
    public VelocityChangeEvent(Entity entity, Vector velocity) {
        this.mEntity = entity;
        this.mVelocity = velocity;
        this.mType = VelocityChangeType.OTHER;
    }

    public VelocityChangeEvent(Entity entity, Vector velocity, VelocityChangeType type) {
        this.mEntity = entity;
        this.mVelocity = velocity;
        this.mType = type;
    }

    public Entity getEntity() {
        return this.mEntity;
    }

    public Vector getVelocity() {
        return this.mVelocity;
    }

    public VelocityChangeType getType() {
        return this.mType;
    }

    /**
     * Stores the reference it is given, so later mutation of that vector by its holder changes
     * what getVelocity returns.
     */
    public void setVelocity(Vector velocity) {
        this.mVelocity = velocity;
    }

    @Override
    public boolean isCancelled() {
        return this.isCancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.isCancelled = b;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
