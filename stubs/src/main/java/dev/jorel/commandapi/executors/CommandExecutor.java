// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.executors;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** Runs a command for any sender; args holds the parsed values of the listed arguments. */
@FunctionalInterface
public interface CommandExecutor {
	void run(CommandSender sender, Object[] args) throws WrapperCommandSyntaxException;
}
