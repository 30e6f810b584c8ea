// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi;

import org.bukkit.command.CommandSender;

/**
 * Who may run a command: everyone (the default) or operators only.
 */
public final class CommandPermission {
	public static final CommandPermission NONE = new CommandPermission(false);
	public static final CommandPermission OP = new CommandPermission(true);

	private final boolean mOpOnly;

	private CommandPermission(boolean opOnly) {
		mOpOnly = opOnly;
	}

	public boolean allows(CommandSender sender) {
		return !mOpOnly || sender.isOp();
	}

	@Override
	public String toString() {
		return mOpOnly ? "OP" : "NONE";
	}
}
