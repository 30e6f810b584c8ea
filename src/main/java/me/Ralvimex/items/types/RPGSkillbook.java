package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

/**
 * An item of the "skillbook" type.
 */
public class RPGSkillbook extends RPGItem {

    public RPGSkillbook(JsonObject json) {
        super(json);
        // Set after super, so this type wins over any the base constructor set.
        mType = ItemType.SKILLBOOK;
    }
}
