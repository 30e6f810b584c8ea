/*
 * Names each item category with a lowercase lookup id and a display name; getType finds a category
 * by its id, ignoring case.
 */
package me.Ralvimex.items.types;

public enum ItemType {

    MOUNT("mount", "Mount"),
    BOOK("book", "Book"),
    CONSUMABLE("consumable", "Consumable"),
    CURRENCY("currency", "Currency"),
    EQUIPMENT("equipment", "armor"),
    ITEM("item", "Item"),
    SHIELD("shield", "Shield"),
    SKILLBOOK("skillbook", "Skillbook"),
    WEAPON("weapon", "Weapon");

    private final String mId;
    private final String mName;
    ItemType(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static ItemType getType(String id) {
        for (ItemType type : values()) {
            // Linear scan over all constants; an unknown or null id matches nothing and falls
            // through to return null.
            if (type.mId.equalsIgnoreCase(id))
                return type;
        }
        return null;
    }
}
