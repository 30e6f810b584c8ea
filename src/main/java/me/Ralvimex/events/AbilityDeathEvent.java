/*
 * A Bukkit event naming the killer, the victim and the weapon. The constructor sets all three and
 * they are only read afterwards. It has no cancel flag, since the death has already happened.
 */
package me.Ralvimex.events;

import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after an entity dies to an ability's damage.
 */
public class AbilityDeathEvent extends Event {

    /**
     * Shared by all instances and returned by both getHandlers and getHandlerList, which Bukkit
     * needs to match.
     */
    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity mDamager;
    private final LivingEntity mDamagee;
    private final RPGWeapon mWeapon;

    /**
     * @param weapon The weapon the ability used, may be null
     */
    public AbilityDeathEvent(LivingEntity damager, LivingEntity damagee, RPGWeapon weapon) {
        mDamager = damager;
        mDamagee = damagee;
        mWeapon = weapon;
    }

    public LivingEntity getDamager() {
        return mDamager;
    }

    public LivingEntity getDamagee() {
        return mDamagee;
    }

    /**
     * Listeners must check for null before using the weapon, because the constructor stores
     * whatever it was given.
     */
    public RPGWeapon getWeapon() {
        return mWeapon;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
