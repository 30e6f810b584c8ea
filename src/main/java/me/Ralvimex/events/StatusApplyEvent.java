/*
 * Lets listeners veto applying a temporary status to an entity and tells them who applied it. The
 * entity, applier and status are final, and only the cancel flag can change.
 */
package me.Ralvimex.events;

import me.Ralvimex.player.statuseffects.TemporaryStatus;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StatusApplyEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Starts false. Because setCancelled just assigns, a later listener can undo an earlier cancel
     * by passing false.
     */
    private boolean mCancelled = false;

    private final LivingEntity mEntity;
    private final LivingEntity mApplier;
    private final TemporaryStatus mStatus;

    /**
     * No argument is checked, so a null applier is stored and returned as is.
     */
    public StatusApplyEvent(LivingEntity entity, LivingEntity applier, TemporaryStatus status) {
        this.mEntity = entity;
        this.mApplier = applier;
        this.mStatus = status;
    }

    public LivingEntity getEntity() {
        return this.mEntity;
    }

    public LivingEntity getApplier() {
        return this.mApplier;
    }

    public TemporaryStatus getStatus() {
        return this.mStatus;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.mCancelled = cancelled;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
