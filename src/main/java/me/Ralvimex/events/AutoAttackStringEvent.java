/*
 * A cancellable Bukkit event for one auto attack swing, holding the player, the weapon, the
 * weapon's slot and the swing's damage. The damage is the only data field listeners can rewrite.
 * Because setDamage replaces it outright, a listener that scales it should start from getDamage,
 * and later listeners see what earlier ones set.
 */
package me.Ralvimex.events;

import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.WeaponSlot;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player's auto attack string swings; listeners may change the damage or cancel
 * the swing.
 */
public class AutoAttackStringEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Starts false, so the swing goes ahead unless a listener cancels it.
     */
    private boolean mCancelled = false;

    private final Player mPlayer;
    private final RPGWeapon mWeapon;
    private final WeaponSlot mSlot;
    /**
     * Not final, unlike the other fields. It holds the damage passed in until setDamage changes
     * it, and no rounding or bound is applied.
     */
    private double mDamage;

    public AutoAttackStringEvent(Player player, RPGWeapon weapon, WeaponSlot slot, double damage) {
        mPlayer = player;
        mWeapon = weapon;
        mSlot = slot;
        mDamage = damage;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public RPGWeapon getWeapon() {
        return mWeapon;
    }

    public WeaponSlot getSlot() {
        return mSlot;
    }

    public double getDamage() {
        return mDamage;
    }

    public void setDamage(double damage) {
        mDamage = damage;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
