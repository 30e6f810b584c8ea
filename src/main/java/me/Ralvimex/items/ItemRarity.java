/*
 * Defines the item rarity tiers, each with an id, a display name, primary and secondary hex
 * colours, an XP multiplier, a level modifier and attribute scaling values, and looks tiers up by
 * id.
 */
package me.Ralvimex.items;

import net.md_5.bungee.api.ChatColor;

public enum ItemRarity {
    JUNK("Junk", "Junk", "#b5b5b5", "#7a7a7a", 0.75, 0, 0.15, 0.2, 0.00),
    COMMON("Common", "Common", "#ffffff", "#c2c2c2", 1, 0, 0.10, 0.2, 0.00),
    UNCOMMON("Uncommon", "Uncommon", "#37d456", "#77e68d", 1.5, 1, 0.20, 0.33, 0.07),
    RARE("Rare", "Rare", "#0083e0", "#6cbcf5", 2, 3, 0.35, .427, 0.123),
    EPIC("Epic", "Epic", "#914ecc", "#b794d6", 2.5, 5, 0.50, 0.525, 0.175),
    LEGENDARY("Legendary", "Legendary", "#ff6200", "#ffa46b", 3, 7, 0.70, 0.655, 0.245),
    ARTIFACT("Artifact", "Artifact", "#e64337", "#f09089", 3.5, 9, 0.70, 0.655, 0.245),
    UNIQUE("Unique", "Unique", "#ffed7a", "#fff7c2", 2.5, 1, 0.2, 0.33, 0.07),
    RELIC("Relic", "Relic", "#02cfcf", "#80eded", 3, 3, 0.4, 0.427, 0.123);

    private final String mId;
    private final String mDisplayName;
    private final String mColorHex;
    private final String mSubColorHex;
    private final double mXPMultiplier;
    private final int mLevelModifier;
    private final double mGPAD;
    private final double mBaseAttributeDps;
    private final double mAccAttributeDps;

    /**
     * Arguments are stored in declaration order; baseAttr and accAttr feed getAttributeMultiplier.
     */
    ItemRarity(String id, String displayName, String colorHex, String subColorHex, double xpMultiplier, int levelModifier, double gpad, double baseAttr, double accAttr) {
        mId = id;
        mDisplayName = displayName;
        mColorHex = colorHex;
        mSubColorHex = subColorHex;
        mXPMultiplier = xpMultiplier;
        mLevelModifier = levelModifier;
        mGPAD = gpad;
        mBaseAttributeDps = baseAttr;
        mAccAttributeDps = accAttr;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Turns the stored hex string into a Bungee chat colour on each call; getSubColor does the
     * same for the secondary hex.
     */
    public ChatColor getColor() {
        return ChatColor.of(mColorHex);
    }

    public ChatColor getSubColor() {
        return ChatColor.of(mSubColorHex);
    }

    public String getColorHex() {
        return mColorHex;
    }

    public String getSubColorHex() {
        return mSubColorHex;
    }

    public double getXPMultiplier() {
        return mXPMultiplier;
    }

    public int getLevelModifier() {
        return mLevelModifier;
    }

    public double getGPAD() {
        return 0.6;
    }

    /**
     * Accessories add the accessory value on top of the base one: RARE gives 0.427 for other items
     * and 0.427 + 0.123 = 0.55 for accessories.
     */
    public double getAttributeMultiplier(boolean accessory) {
        return mBaseAttributeDps + (accessory ? mAccAttributeDps : 0);
    }

    /**
     * Matches the id ignoring case; returns null when no tier matches, so callers must handle an
     * unknown string.
     */
    public static ItemRarity getTier(String id) {
        for (ItemRarity tier : values()) {
            if (tier.mId.equalsIgnoreCase(id)) {
                return tier;
            }
        }

        return null;
    }

}
