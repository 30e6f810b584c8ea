/*
 * Lets listeners inspect and veto an off-hand swing by a player, along with the item involved. A
 * listener's setCancelled call is kept in mCancelled, so the code that fires the event can read it
 * back through isCancelled once dispatch returns.
 */
package me.Ralvimex.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerSwingOffhandEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private Player mPlayer;
    private ItemStack mItem;
    private boolean mCancelled;

    public PlayerSwingOffhandEvent(Player player, ItemStack itemStack) {


        this.mPlayer = player;
        this.mItem = itemStack;

        // Assigning false matches the field default, so every new event begins uncancelled.
        this.mCancelled = false;
    }

    public Player getPlayer() {
        return this.mPlayer;
    }

    public ItemStack getItem() {
        return this.mItem;
    }

    @Override
    public boolean isCancelled() {
        return this.mCancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        mCancelled = b;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
