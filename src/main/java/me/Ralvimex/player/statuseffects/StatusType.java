/*
 * Lists the categories of status effect. Each one carries a display label, a hex colour turned
 * into a colour string through Utils.getColor, and a separate ChatColor.
 */
package me.Ralvimex.player.statuseffects;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

public enum StatusType {
    BUFF("Buff", "#2494ff", ChatColor.AQUA), DEBUFF("Debuff", "#ff2929", ChatColor.RED), CC("CC", "#ff8d29", ChatColor.GOLD),
    WOUND("Wound", "#b00000", ChatColor.DARK_RED), CURSE("Curse", "#7d00ab", ChatColor.DARK_PURPLE);

    private final String mName;

    private final String mHexColor;

    private final ChatColor mChatColor;

    StatusType(String name, String color, ChatColor chatColor) {
        mName = name;
        mHexColor = color;
        mChatColor = chatColor;
    }

    public String getName() {
        return mName;
    }

    /**
     * The hex value is converted on every call, not stored.
     */
    public String getColor() {
        return Utils.getColor(mHexColor);
    }

    public ChatColor getChatColor() {
        return mChatColor;
    }
}
