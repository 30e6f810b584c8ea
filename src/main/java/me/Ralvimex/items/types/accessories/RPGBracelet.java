/*
 * Accessory whose tooltip names its kind as Bracelet; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGBracelet extends RPGAccessory {
    public RPGBracelet(ItemManager m, JsonObject json) {
        super(m, json, "Bracelet");
    }
}
