// Stand-in for CraftBukkit 1.19.2: the console of the stand-in server.
package org.bukkit.craftbukkit.v1_19_R1;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: may do anything; what it is sent is kept and prints as one "[console] text" line each. */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
	private final Server mServer;
	private final List<String> mReceived = new ArrayList<>();

	public CraftConsoleCommandSender(Server server) {
		mServer = server;
	}

	@Override
	public void sendMessage(String message) {
		mReceived.add(message);
		System.out.println("[console] " + message);
	}

	/** Everything the console was sent so far. */
	public List<String> getReceived() {
		return mReceived;
	}

	@Override
	public void sendMessage(Identity source, Component message, MessageType type) {
		sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean isOp() {
		return true;
	}

	/**
	 * Always true here, while CraftBukkit denies the console a permission whose default is false.
	 */
	@Override
	public boolean hasPermission(String name) {
		return true;
	}
}
