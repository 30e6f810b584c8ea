/*
 * Reports threat that a damager generates against an entity. Listeners can change the amount
 * through setThreat or cancel the event.
 */
package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ThreatGeneratedEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private boolean mCancelled = false;

    /**
     * Fixed at construction; only the threat amount and the cancel flag are mutable.
     */
    private final LivingEntity mEntity;
    private final LivingEntity mDamager;
    /**
     * setThreat replaces this value without any range check, so zero or negative threat is kept as
     * given.
     */
    private double mThreat;

    public ThreatGeneratedEvent(LivingEntity entity, LivingEntity damager, double threat) {
        this.mEntity = entity;
        this.mDamager = damager;
        this.mThreat = threat;
    }

    public LivingEntity getEntity() {
        return this.mEntity;
    }

    public LivingEntity getDamager() {
        return this.mDamager;
    }

    public double getThreat() {
        return this.mThreat;
    }

    public void setThreat(double threat) {
        this.mThreat = threat;
    }

    public boolean isCancelled() {
        return this.mCancelled;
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
