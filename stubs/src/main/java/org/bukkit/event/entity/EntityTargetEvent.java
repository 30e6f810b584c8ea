// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity picks a target, or drops its target (a null target).
 */
public class EntityTargetEvent extends EntityEvent implements Cancellable {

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
     * Unlike Bukkit, this stub has no setTarget, and TargetReason lacks constants such as TEMPT
     * and DEFEND_VILLAGE.
     */
    private Entity mTarget;
    private final TargetReason mReason;

    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
        mTarget = target;
        mReason = reason;
    }

    public Entity getTarget() {
        return mTarget;
    }

    public TargetReason getReason() {
        return mReason;
    }

    public enum TargetReason {
        FORGOT_TARGET,
        TARGET_ATTACKED_ENTITY,
        TARGET_ATTACKED_NEARBY_ENTITY,
        CLOSEST_PLAYER,
        CLOSEST_ENTITY,
        CUSTOM,
        UNKNOWN
    }
}
