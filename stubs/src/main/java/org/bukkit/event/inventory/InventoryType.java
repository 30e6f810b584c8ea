// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.inventory;

/**
 * The kinds of inventory, with their default size and title.
 */
public enum InventoryType {
    CHEST(27, "Chest"),
    /**
     * Bukkit's PLAYER default size is 41.
     */
    PLAYER(36, "Player"),
    CRAFTING(5, "Crafting"),
    MERCHANT(3, "Villager");

    private final int mSize;
    private final String mTitle;

    InventoryType(int defaultSize, String defaultTitle) {
        mSize = defaultSize;
        mTitle = defaultTitle;
    }
}
