/*
 * Two ways a consumable can be used, each with a label for display.
 */
package me.Ralvimex.items;

public enum ConsumableAction {
    DRINK("Normal Eat/Drink"),
    INSTANT("Instant Eat/Drink");

    private final String mName;

    ConsumableAction(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

}
