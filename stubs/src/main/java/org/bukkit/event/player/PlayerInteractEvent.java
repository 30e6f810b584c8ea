// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks the air or a block, with an item in hand or not. Cancelling denies both the
 * use of the clicked block and of the item in hand.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Action mAction;
    private final ItemStack mItem;
    private final Block mClickedBlock;
    private final EquipmentSlot mHand;
    private Result mUseBlock;
    private Result mUseItem;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock) {
        this(who, action, item, clickedBlock, EquipmentSlot.HAND);
    }

    /**
     * Paper's constructors also take the clicked block face, which this stub neither takes nor
     * stores.
     */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(who);
        mAction = action;
        mItem = item;
        mClickedBlock = clickedBlock;
        mHand = hand;
        mUseBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
        mUseItem = item == null ? Result.DENY : Result.DEFAULT;
    }

    public Action getAction() {
        return mAction;
    }

    public ItemStack getItem() {
        return mItem;
    }

    public Block getClickedBlock() {
        return mClickedBlock;
    }

    public EquipmentSlot getHand() {
        return mHand;
    }

    /**
     * There is no setUseInteractedBlock here, unlike Paper, so only setCancelled changes this
     * result.
     */
    public Result useInteractedBlock() {
        return mUseBlock;
    }

    public Result useItemInHand() {
        return mUseItem;
    }

    public void setUseItemInHand(Result useItemInHand) {
        mUseItem = useItemInHand;
    }

    @Override
    public boolean isCancelled() {
        return mUseBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        mUseBlock = cancel ? Result.DENY : (mUseBlock == Result.DENY ? Result.DEFAULT : mUseBlock);
        mUseItem = cancel ? Result.DENY : (mUseItem == Result.DENY ? Result.DEFAULT : mUseItem);
    }
}
