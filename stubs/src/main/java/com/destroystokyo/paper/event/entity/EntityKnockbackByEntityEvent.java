// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.util.Vector;

/**
 * A living entity is knocked back by another entity; the acceleration is the velocity added.
 */
public class EntityKnockbackByEntityEvent extends EntityEvent implements Cancellable {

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

    /**
     * The hitting entity and strength are stored but have no getter in this stub, unlike Paper,
     * whose event also offers getHitBy and getKnockbackStrength.
     */
    private final Entity mHitBy;
    private final float mKnockbackStrength;
    private final Vector mAcceleration;

    public EntityKnockbackByEntityEvent(LivingEntity entity, Entity hitBy, float knockbackStrength, Vector acceleration) {
        super(entity);
        mHitBy = hitBy;
        mKnockbackStrength = knockbackStrength;
        mAcceleration = acceleration;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Vector getAcceleration() {
        return mAcceleration;
    }
}
