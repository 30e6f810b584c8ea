/*
 * Accessory whose tooltip names its kind as Trinket; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGTrinket extends RPGAccessory {
    public RPGTrinket(ItemManager m, JsonObject json) {
        super(m, json, "Trinket");
    }
}
