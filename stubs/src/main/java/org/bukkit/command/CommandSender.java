// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player, the console, a command block. */
public interface CommandSender extends Audience {
	void sendMessage(String message);

	String getName();

	boolean isOp();

	boolean hasPermission(String name);
}
