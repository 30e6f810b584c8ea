/*
 * Accessory whose tooltip names its kind as Ring; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGRing extends RPGAccessory {
    public RPGRing(ItemManager m, JsonObject json) {
        super(m, json, "Ring");
    }
}
