package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityTrigger;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player binds an ability to a trigger of their palette, or clears it (a null
 * ability).
 */
public class AbilityBindEvent extends Event {

    /**
     * Bukkit reaches listeners through the static getHandlerList, so every instance shares this
     * one list.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player mCaster;
    /**
     * Null when the trigger was cleared rather than bound.
     */
    private final Ability mAbility;
    private final AbilityTrigger mTrigger;
    private final int mIndex;

    /**
     * @param index The palette slot; sneak variants of a trigger sit 4 slots after the plain one
     */
    public AbilityBindEvent(Player caster, Ability ability, AbilityTrigger trigger, int index) {
        mCaster = caster;
        mAbility = ability;
        mTrigger = trigger;
        // Example: a plain trigger in slot 1 has its sneak variant in slot 5.
        mIndex = index;
    }

    public Player getCaster() {
        return mCaster;
    }

    public Ability getAbility() {
        return mAbility;
    }

    public AbilityTrigger getTrigger() {
        return mTrigger;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
