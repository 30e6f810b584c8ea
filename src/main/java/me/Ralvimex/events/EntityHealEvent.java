package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This class represents a healing event
 */
public class EntityHealEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up listeners through the static getHandlerList, so each event class keeps its
     * own shared list; getHandlers must return this same instance.
     */
    private static final HandlerList handlers = new HandlerList();

    private double mAmount;
    private LivingEntity mEntity;
    private LivingEntity mHealer;
    private HealType mHealType;

    private boolean isCancelled;

    /**
     * Creates an EntityHealEvent
     * @param entity The entity being healed
     * @param healer The entity doing the healing, may be null
     * @param amount The amount
     * @param healType The way this event was healed
     */
    public EntityHealEvent(LivingEntity entity, LivingEntity healer, double amount, HealType healType) {
        // Nothing is validated here: a negative or zero amount and a null healType are stored as
        // given.
        mAmount = amount;
        mEntity = entity;
        mHealer = healer;
        mHealType = healType;
    }

    /**
     * Leaves the healer null, so listeners must check getHealer before using it.
     */
    public EntityHealEvent(LivingEntity entity, double amount, HealType healType) {
        this(entity, null, amount, healType);
    }

    public EntityHealEvent(LivingEntity entity, double amount) {
        // Defaults to CUSTOM; REGEN must be passed explicitly when a HEAL_ regain reason applies.
        this(entity, amount, HealType.CUSTOM);
    }

    public double getAmount() {
        return mAmount;
    }

    /**
     * Listeners may rewrite the amount, and the value read after dispatch is whatever the last
     * listener set.
     */
    public void setAmount(double amount) {
        this.mAmount = amount;
    }

    public LivingEntity getEntity() {
        return mEntity;
    }

    public LivingEntity getHealer() {
        return mHealer;
    }

    public HealType getHealType() {
        return mHealType;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
