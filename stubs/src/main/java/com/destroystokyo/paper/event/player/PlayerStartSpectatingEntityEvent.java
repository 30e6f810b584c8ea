// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A spectator player is about to look through another entity's eyes.
 */
public class PlayerStartSpectatingEntityEvent extends PlayerEvent implements Cancellable {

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
     * The current target is stored but has no getter in this stub, unlike Paper, whose event also
     * offers getCurrentSpectatorTarget.
     */
    private final Entity mCurrentTarget;
    private final Entity mNewTarget;

    public PlayerStartSpectatingEntityEvent(Player player, Entity currentSpectatorTarget, Entity newSpectatorTarget) {
        super(player);
        mCurrentTarget = currentSpectatorTarget;
        mNewTarget = newSpectatorTarget;
    }

    public Entity getNewSpectatorTarget() {
        return mNewTarget;
    }
}
