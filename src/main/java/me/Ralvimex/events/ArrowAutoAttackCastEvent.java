package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * The cast of a bow attack, called after its arrow is launched and before the arrow is set up;
 * cancelling it removes the arrow again. It keeps its own handler list, so AbilityCastEvent
 * listeners do not see it.
 */
public class ArrowAutoAttackCastEvent extends AbilityCastEvent {

    /**
     * Hides the parent's list, so registering on this class and on AbilityCastEvent gives two
     * separate sets of listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Arrow mArrow;
    private final double mNewForce;
    private final boolean mQuickshot;

    /**
     * @param newForce The draw force after the bow's adjustments; 1.0 is a full draw
     * @param quickshot Whether the shot was loosed early by Quickshot
     */
    public ArrowAutoAttackCastEvent(Player caster, Ability ability, boolean autoAttack, Arrow arrow, double newForce, boolean quickshot) {
        // Uses the palette constructor, so getWeapon and getSlot return null for bow attacks.
        super(caster, ability, autoAttack);
        mArrow = arrow;
        // Read-only: listeners can see the force but not change it.
        mNewForce = newForce;
        mQuickshot = quickshot;
    }

    public Arrow getArrow() {
        return mArrow;
    }

    public double getNewForce() {
        return mNewForce;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
