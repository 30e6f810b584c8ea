package me.Ralvimex.events;

import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when an entity's ability has rolled its damage and before it is dealt. It reads and
 * writes the hit's DamageParameters, so what listeners set (damage, penetration, threat) is what
 * the hit deals.
 */
public class AbilityDamageEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mDamager;
    /**
     * Not a copy: every getter reads and every setter writes the hit's own parameters, so later
     * listeners see earlier changes.
     */
    private final DamageParameters mInfo;

    public AbilityDamageEvent(LivingEntity damager, DamageParameters info) {
        mDamager = damager;
        mInfo = info;
    }

    public LivingEntity getDamager() {
        return mDamager;
    }

    public LivingEntity getDamagee() {
        return mInfo.target();
    }

    public double getDamage() {
        return mInfo.mDamageResult;
    }

    /**
     * Rounded to whole damage, as the roll is.
     */
    public void setDamage(double damage) {
        // Example: 12.5 becomes 13 and 12.4 becomes 12.
        mInfo.mDamageResult = (int) Math.round(damage);
    }

    public boolean isMelee() {
        return mInfo.isMelee();
    }

    public boolean isCrit() {
        return mInfo.crit;
    }

    public boolean isMagical() {
        return mInfo.damageType() == DamageType.MAGICAL;
    }

    public double getPenetration() {
        return mInfo.penetration;
    }

    public void setPenetration(double penetration) {
        // Stored as given, with no range check.
        mInfo.penetration = penetration;
    }

    public double getThreatMultiplier() {
        return mInfo.threatMultiplier;
    }

    public void setThreatMultiplier(double threatMultiplier) {
        // Stored as given, with no range check, like penetration.
        mInfo.threatMultiplier = threatMultiplier;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
