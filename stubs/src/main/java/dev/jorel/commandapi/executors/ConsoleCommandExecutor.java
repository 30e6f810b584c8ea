// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.executors;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.ConsoleCommandSender;

/** Runs a command sent from the console. */
@FunctionalInterface
public interface ConsoleCommandExecutor {
	void run(ConsoleCommandSender sender, Object[] args) throws WrapperCommandSyntaxException;
}
