/*
 * A Bukkit event describing one cast: who casts, which ability, whether it is an auto attack and,
 * for weapon casts, the weapon and the slot it sits in. The shorter constructor hands nulls to the
 * full one. Every field except the cancel flag is fixed at construction.
 */
package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.WeaponSlot;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player casts an ability or swings an auto attack; cancelling it stops the cast.
 */
public class AbilityCastEvent extends Event implements Cancellable {

    /**
     * One list shared by every AbilityCastEvent; getHandlers and the static getHandlerList must
     * return this same list for Bukkit to dispatch to it.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * Starts false, so the cast goes ahead unless a listener cancels it.
     */
    private boolean mCancelled = false;

    private final Player mCaster;
    private final Ability mAbility;
    private final boolean mAutoAttack;
    private final RPGWeapon mWeapon;
    private final WeaponSlot mSlot;

    /**
     * A cast from the palette: no weapon slot is involved, so getWeapon and getSlot are null.
     */
    public AbilityCastEvent(Player caster, Ability ability, boolean autoAttack) {
        this(caster, ability, autoAttack, null, null);
    }

    /**
     * Weapon and slot are stored as given; the palette constructor passes null for both.
     */
    public AbilityCastEvent(Player caster, Ability ability, boolean autoAttack, RPGWeapon weapon, WeaponSlot slot) {
        mCaster = caster;
        mAbility = ability;
        mAutoAttack = autoAttack;
        mWeapon = weapon;
        mSlot = slot;
    }

    public Player getCaster() {
        return mCaster;
    }

    public Ability getAbility() {
        return mAbility;
    }

    public boolean isAutoAttack() {
        return mAutoAttack;
    }

    public RPGWeapon getWeapon() {
        return mWeapon;
    }

    public WeaponSlot getSlot() {
        return mSlot;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /**
     * A subclass that overrides this with its own list is dispatched separately from listeners of
     * this class.
     */
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
