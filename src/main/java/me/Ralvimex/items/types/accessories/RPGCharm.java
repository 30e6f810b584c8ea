/*
 * Accessory whose tooltip names its kind as Charm; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGCharm extends RPGAccessory {
    public RPGCharm(ItemManager m, JsonObject json) {
        super(m, json, "Charm");
    }
}
