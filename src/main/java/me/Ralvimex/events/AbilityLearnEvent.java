/*
 * A cancellable Bukkit event that pairs a player with the ability about to be learned. Both are
 * fixed by the constructor, and only the cancel flag changes while listeners run.
 */
package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player learns an ability (or a level of it); cancelling it keeps the ability
 * unlearned.
 */
public class AbilityLearnEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    /**
     * False until a listener cancels. A later listener may set it back to false, and the last
     * value written is the one that counts.
     */
    private boolean mCancelled = false;

    private final Player mPlayer;
    private final Ability mAbility;

    public AbilityLearnEvent(Player player, Ability ability) {
        mPlayer = player;
        mAbility = ability;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public Ability getAbility() {
        return mAbility;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /**
     * Returns the static list, the same one getHandlerList hands to Bukkit.
     */
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
