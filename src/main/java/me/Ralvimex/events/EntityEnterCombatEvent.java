package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable; it reports that the entity has entered combat.
 */
public class EntityEnterCombatEvent extends Event {

    /**
     * One list for all instances; Bukkit registers listeners through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mEntity;
    private final LivingEntity mTarget;

    /**
     * @param target The entity it fights, null when unknown
     */
    public EntityEnterCombatEvent(LivingEntity entity, LivingEntity target) {
        mEntity = entity;
        // May be null, so listeners must check before using it.
        mTarget = target;
    }

    public LivingEntity getEntity() {
        return mEntity;
    }

    public LivingEntity getTarget() {
        return mTarget;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
