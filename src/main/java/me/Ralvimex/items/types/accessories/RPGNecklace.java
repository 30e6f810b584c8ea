/*
 * Accessory whose tooltip names its kind as Necklace; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGNecklace extends RPGAccessory {
    public RPGNecklace(ItemManager m, JsonObject json) {
        super(m, json, "Necklace");
    }
}
