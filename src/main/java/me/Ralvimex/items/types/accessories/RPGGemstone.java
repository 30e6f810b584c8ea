/*
 * Accessory whose tooltip names its kind as Gemstone; all behaviour comes from RPGAccessory.
 */
package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

public class RPGGemstone extends RPGAccessory {
    public RPGGemstone(ItemManager m, JsonObject json) {
        super(m, json, "Gemstone");
    }
}
