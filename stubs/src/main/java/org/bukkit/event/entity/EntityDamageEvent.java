// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity is about to take damage. The damage is a base value plus modifiers (armor and the
 * like, negative when they reduce it); the final damage is their sum, never below zero.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {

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

    private final DamageCause mCause;
    private final Map<DamageModifier, Double> mModifiers = new EnumMap<>(DamageModifier.class);

    public EntityDamageEvent(Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        super(damagee);
        mCause = cause;
        mModifiers.putAll(modifiers);
        // A missing BASE becomes 0 here; Bukkit rejects such a map.
        mModifiers.putIfAbsent(DamageModifier.BASE, 0.0);
    }

    public DamageCause getCause() {
        return mCause;
    }

    /**
     * The base damage, before modifiers.
     */
    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    /**
     * Sets the base damage; the other modifiers are scaled by the same ratio, so that armor that
     * took a fifth of the old damage takes a fifth of the new one.
     */
    public void setDamage(double damage) {
        double old = getDamage();
        if (old != 0) {
            // A plain ratio here; Bukkit instead reruns each modifier's function on the new base.
            double ratio = damage / old;
            for (Map.Entry<DamageModifier, Double> entry : mModifiers.entrySet()) {
                if (entry.getKey() != DamageModifier.BASE) {
                    entry.setValue(entry.getValue() * ratio);
                }
            }
        }
        mModifiers.put(DamageModifier.BASE, damage);
    }

    public double getDamage(DamageModifier type) {
        Double value = mModifiers.get(type);
        return value == null ? 0 : value;
    }

    public double getFinalDamage() {
        double total = 0;
        for (double value : mModifiers.values()) {
            total += value;
        }
        return Math.max(0, total);
    }

    public enum DamageCause {
        CUSTOM,
        ENTITY_ATTACK,
        FALL,
        PROJECTILE
    }

    public enum DamageModifier {
        BASE,
        ARMOR,
        RESISTANCE,
        ABSORPTION
    }
}
