/*
 * Lists the elements an ability can have, each pairing a hex color string with a display symbol.
 * The same stored string feeds both getters: Bungee chat colors read it directly, while getColor
 * converts it to Bukkit RGB.
 */
package me.Ralvimex.abilities.core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;

public enum AbilityElement {
	FIRE("#F16E29", "\uD83D\uDD25"),
	ICE("#81FFFF", "\u2744"),
	LIGHTNING("#AF5FFF", "\u26A1"),
	WIND("#5BFFA1", "\u2248"),
	WATER("#2E91FF", "\uD83C\uDF0A"),
	EARTH("#DFE200", "\u2666"),
	SHADOW("#16215c", "\u263D"),
	LIGHT("#FDFF90", "\u2B50"),
	DARK("#4E18A2", "\u2620");
	
	private final String mChatColor;
	private final String mSymbol;
	
	private AbilityElement(String chatColor, String symbol) {
		this.mChatColor = chatColor;
		this.mSymbol = symbol;
	}
	
	public ChatColor getChatColor() {
		return ChatColor.of(this.mChatColor);
	}
	/**
	 * @return Color in RGB format
	 */
	public Color getColor() {
		// decode reads the "#"-prefixed hex as one integer, so FIRE's "#F16E29" yields red 241,
		// green 110, blue 41 for fromRGB.
		java.awt.Color c = java.awt.Color.decode(this.mChatColor);
		return Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue());
	}
	
	public String getSymbol() {
		return this.mSymbol;
	}
}
