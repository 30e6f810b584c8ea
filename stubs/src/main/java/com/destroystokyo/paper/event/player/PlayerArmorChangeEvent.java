// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The item in one of a player's armor slots changed.
 */
public class PlayerArmorChangeEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final SlotType mSlotType;
    private final ItemStack mOldItem;
    private final ItemStack mNewItem;

    public PlayerArmorChangeEvent(Player player, SlotType slotType, ItemStack oldItem, ItemStack newItem) {
        super(player);
        mSlotType = slotType;
        mOldItem = oldItem;
        mNewItem = newItem;
    }

    public SlotType getSlotType() {
        return mSlotType;
    }

    public ItemStack getOldItem() {
        return mOldItem;
    }

    public ItemStack getNewItem() {
        return mNewItem;
    }

    /**
     * Only the four slot names here, unlike Paper, whose SlotType also lists the materials that
     * fit each slot.
     */
    public enum SlotType {
        HEAD,
        CHEST,
        LEGS,
        FEET
    }
}
