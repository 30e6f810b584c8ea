/*
 * Equipment slots for items, with armor slots taken from a material's vanilla slot.
 */
package me.Ralvimex.items;

import org.bukkit.Material;

public enum RPGEquipSlot {
    MAIN_HAND,
    OFF_HAND,
    HEAD,
    CHEST,
    LEGS,
    BOOTS,
    ACCESSORY;

    /**
     * Head, chest, legs and feet map across; any other slot, off hand included, defaults to
     * MAIN_HAND.
     */
    public static RPGEquipSlot fromMaterial(Material material) {
        RPGEquipSlot slot = MAIN_HAND;
        switch (material.getEquipmentSlot()) {
            case HEAD -> slot = HEAD;
            case CHEST -> slot = CHEST;
            case LEGS -> slot = LEGS;
            case FEET -> slot = BOOTS;
        }

        return slot;
    }

}
