// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;

/** Whoever runs a command: a player, the console, a command block. */
public interface CommandSender extends Audience {
	void sendMessage(String message);

	void sendMessage(String... messages);

	Server getServer();

	String getName();

	boolean isOp();

	boolean hasPermission(String name);
}
