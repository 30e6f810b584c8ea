/*
 * Holds one altar requirement, an item id and a count. isSufficient matches the id ignoring case
 * and needs at least that count.
 */
package me.Ralvimex.items.enchantments.core;

import me.Ralvimex.items.types.RPGItem;

public class EnchantIngredient {
    public final String mItemId;
    public final int mAmount;

    public EnchantIngredient(String itemId, int amount) {
        mItemId = itemId;
        mAmount = amount;
    }

    public boolean isSufficient(RPGItem rpgItem, int amount) {
        if (mItemId.equalsIgnoreCase(rpgItem.mId))
            return amount >= mAmount;
        return false;
    }
}
