// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.executors;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.entity.Player;

/** Runs a command sent by a player. */
@FunctionalInterface
public interface PlayerCommandExecutor {
	void run(Player sender, Object[] args) throws WrapperCommandSyntaxException;
}
