// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

/**
 * An entity was added to a world (spawned, or loaded with its chunk).
 */
public class EntityAddToWorldEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public EntityAddToWorldEvent(Entity entity) {
        super(entity);
    }
}
