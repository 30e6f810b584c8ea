// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi;

/**
 * Static entry points of the command library.
 */
public final class CommandAPI {
	private CommandAPI() {
	}

	/** Removes a command (by name, alias or "prefix:name") from the server's command map. */
	public static void unregister(String command, boolean force) {
		CommandAPIBukkitCommand.commandMap().unregister(command);
	}
}
