// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player presses the swap-hands key; the items are those each hand would hold afterwards.
 */
public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {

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

    private ItemStack mMainHandItem;
    private ItemStack mOffHandItem;

    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        super(player);
        mMainHandItem = mainHandItem;
        // Unlike Bukkit, there are no setters, so listeners cannot change either item.
        mOffHandItem = offHandItem;
    }

    public ItemStack getMainHandItem() {
        return mMainHandItem;
    }

    public ItemStack getOffHandItem() {
        return mOffHandItem;
    }
}
