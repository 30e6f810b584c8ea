// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

/**
 * A player right-clicks an entity.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {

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

    private final Entity mClicked;
    /**
     * The hand is stored with no getter, unlike Paper's getHand.
     */
    private final EquipmentSlot mHand;

    public PlayerInteractEntityEvent(Player who, Entity clicked) {
        this(who, clicked, EquipmentSlot.HAND);
    }

    public PlayerInteractEntityEvent(Player who, Entity clicked, EquipmentSlot hand) {
        super(who);
        mClicked = clicked;
        mHand = hand;
    }

    public Entity getRightClicked() {
        return mClicked;
    }
}
