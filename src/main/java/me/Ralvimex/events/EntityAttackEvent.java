package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when an entity starts an auto attack with one hand; the skills of that hand swing it.
 */
public class EntityAttackEvent extends Event {

    /**
     * One list for all instances; Bukkit registers listeners through getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mEntity;
    /**
     * True for the offhand, false for the main hand; each hand starts its own event.
     */
    private final boolean mOffhand;
    private final boolean mEnhanced;

    public EntityAttackEvent(LivingEntity entity, boolean offhand, boolean enhanced) {
        mEntity = entity;
        mOffhand = offhand;
        mEnhanced = enhanced;
    }

    public LivingEntity getEntity() {
        return mEntity;
    }

    public boolean isOffhand() {
        return mOffhand;
    }

    /**
     * Whether this is the hand's enhanced attack rather than its normal string.
     */
    public boolean isEnhanced() {
        return mEnhanced;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
