package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.player.PlayerData;

import org.bukkit.inventory.ItemStack;

/**
 * Equipment that blocks: built instead of plain equipment when the json has "block" or
 * "shieldType". It is worn in the offhand slot.
 */
public class RPGShield extends RPGEquipment implements RPGOffhand {

    public RPGShield(ItemManager manager, JsonObject json) {
        super(manager, json);
        // Set after super, so a shield reports SHIELD whatever the base constructor chose.
        mType = ItemType.SHIELD;
    }

    /**
     * Block regained per second, from the json's "blockRecharge".
     */
    public int getBlockRecovery() {
        return mBlockRecharge;
    }

    @Override
    public boolean equipItem(ItemStack item, PlayerData data, RPGEquipSlot slot) {
        // The base result is ignored; equipping a shield always updates the shield stats and
        // returns true.
        super.equipItem(item, data, slot);
        data.getEquipment().setShieldStats(mBlock, mBlockRecharge);
        return true;
    }
}
