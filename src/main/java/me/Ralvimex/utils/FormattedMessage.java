/*
 * Prepends a MessageFormat's prefix to a message, returning the joined string from getMessage or
 * sending it to the player from sendMessage.
 */
package me.Ralvimex.utils;

import org.bukkit.entity.Player;

public class FormattedMessage {

    public static String getMessage(Player player, MessageFormat messageType, String message) {
        String prefix = messageType.getPrefix();

        return prefix + message;
    }

    public static void sendMessage(Player player, MessageFormat messageType, String message) {
        String prefix = messageType.getPrefix();
        player.sendMessage(prefix + message);
    }

}
