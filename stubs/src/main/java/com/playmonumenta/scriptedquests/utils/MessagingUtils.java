// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * How NPC dialog reaches players.
 */
public final class MessagingUtils {
	private MessagingUtils() {
	}

	/**
	 * "[name] message", the name in gold and the message in white.
	 */
	public static void sendNPCMessage(Player player, String displayName, String message) {
		player.sendMessage(ChatColor.GOLD + "[" + displayName + "] " + ChatColor.WHITE + message);
	}

	public static void sendRawMessage(Player player, String message) {
		player.sendMessage(message);
	}

	/**
	 * An answer the player may click: "[index] text" in light purple.
	 */
	public static void sendClickableMessage(Player player, int index, String text) {
		player.sendMessage(ChatColor.LIGHT_PURPLE + "[" + index + "] " + text);
	}
}
