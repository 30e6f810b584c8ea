/*
 * A menu element that stores one item placed by the player, accepted only if its SlotRequirements
 * check passes when MenuPageListener places it.
 */
package me.Ralvimex.utils.menus;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MenuSlot extends MenuElement {
    public final SlotRequirements mRequirements;
    public String mMessage;
    public ItemStack mSlotItem;
    public boolean mGiveBack;

    public MenuSlot(ItemStack item, SlotRequirements requirements) {
        super(item);
        this.mMessage = ChatColor.RED + "You cannot put that item there!";
        this.mSlotItem = null;
        this.mGiveBack = true;
        this.mRequirements = requirements;
    }

    /**
     * Called by MenuPageListener after the stored item changes, with the new item or with null
     * when the slot is emptied; it does nothing here.
     */
    public void update(ItemStack newItem) {
    }

    public void setSlotItem(ItemStack item) {
        // Air is turned into null, so an empty slot always reads as null.
        if (item == null || item.getType() == Material.AIR) {
            this.mSlotItem = null;
        } else {
            this.mSlotItem = item;
        }
    }

    public ItemStack getSlotItem() {
        return this.mSlotItem;
    }

    /**
     * Returns null to accept the item, or the error message to show the player.
     */
    public interface SlotRequirements {
        String canPutInSlot(ItemStack item);
    }
}
