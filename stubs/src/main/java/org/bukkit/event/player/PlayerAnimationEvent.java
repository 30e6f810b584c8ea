// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player swings an arm (a left click).
 */
public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {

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

    /**
     * The type is stored, but unlike Paper's getAnimationType, nothing here returns it.
     */
    private final PlayerAnimationType mAnimationType;

    public PlayerAnimationEvent(Player player) {
        this(player, PlayerAnimationType.ARM_SWING);
    }

    public PlayerAnimationEvent(Player player, PlayerAnimationType animationType) {
        super(player);
        mAnimationType = animationType;
    }
}
