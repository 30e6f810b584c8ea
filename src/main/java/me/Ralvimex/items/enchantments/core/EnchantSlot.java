/*
 * Lists the item categories an enchantment may target, each with its name shown in altar lore.
 */
package me.Ralvimex.items.enchantments.core;

public enum EnchantSlot {
    WEAPONS("Weapons"),
    ARMOR("Armor"),
    SHIELDS("Shields");

    private final String mName;

    EnchantSlot(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
