/*
 * Passes an entity and its target to listeners when the entity leaves combat. Both are final and
 * set once by the constructor, and neither has a setter. There is no cancel flag, so listeners can
 * react to the change but cannot stop it.
 */
package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityLeaveCombatEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mEntity;
    /**
     * Stored from the constructor's second argument without a null check.
     */
    private final LivingEntity mTarget;

    /**
     * Called when an entity leaves combat
     *
     * @param entity The entity
     * @param target The entity's target
     */
    public EntityLeaveCombatEvent(LivingEntity entity, LivingEntity target) {
        mEntity = entity;
        mTarget = target;

    }

    public LivingEntity getEntity() {
        return this.mEntity;
    }

    public LivingEntity getTarget() {
        return this.mTarget;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
