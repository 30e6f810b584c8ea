package me.Ralvimex.utils.menus;

import org.bukkit.inventory.ItemStack;

/**
 * Static icon placed in a menu slot; subclasses override update() to change themselves on refresh.
 */
public class MenuElement {

    public final ItemStack mIcon;

    public MenuElement(ItemStack item) {
        mIcon = item;
    }

    public ItemStack getIcon() {
        return mIcon;
    }

    //Makes whatever updates the element needs when the page refreshes its elements
    public void update() {

    }
}
