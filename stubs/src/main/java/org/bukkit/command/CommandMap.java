// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

/** The server's commands by name. */
public interface CommandMap {
	/** Registers the command under its name, its aliases, and fallbackPrefix:name; false if the name was taken. */
	boolean register(String fallbackPrefix, Command command);

	Command getCommand(String name);

	/** Runs a command line (without the leading slash); false if no such command exists. */
	boolean dispatch(CommandSender sender, String commandLine);

	/** Removes the command registered under that name, with all its labels. */
	void unregister(String name);
}
