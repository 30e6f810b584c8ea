package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

/**
 * Equipment that blocks: built instead of plain equipment when the json has "block" or
 * "shieldType".
 */
public class RPGShield extends RPGEquipment {

    public RPGShield(ItemManager manager, JsonObject json) {
        super(manager, json);
        mType = ItemType.SHIELD;
    }

    /**
     * Block regained per second, from the json's "blockRecharge".
     */
    public int getBlockRecovery() {
        return mBlockRecharge;
    }
}
