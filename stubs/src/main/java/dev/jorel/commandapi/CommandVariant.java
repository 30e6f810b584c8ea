// Stand-in for CommandAPI: one registered path of a command (its full argument list and executors).
package dev.jorel.commandapi;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.CommandInput;
import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

class CommandVariant {
	final List<Argument> mArguments;
	final List<CommandPermission> mPermissions;
	final CommandAPICommand mCommand;

	/** Set by tryParse: how far into the line it read before the failure, and its message. */
	int mProgress;
	String mError;

	CommandVariant(List<Argument> arguments, List<CommandPermission> permissions, CommandAPICommand command) {
		mArguments = arguments;
		mPermissions = permissions;
		mCommand = command;
	}

	boolean allows(CommandSender sender) {
		for (CommandPermission permission : mPermissions) {
			if (!permission.allows(sender)) {
				return false;
			}
		}
		return true;
	}

	/** Parses the whole text against this path; returns the listed values, or null on failure. */
	Object[] tryParse(CommandSender sender, String text) {
		CommandInput input = new CommandInput(text);
		List<Object> values = new ArrayList<>();
		mProgress = 0;
		mError = null;
		try {
			for (int i = 0; i < mArguments.size(); i++) {
				Argument argument = mArguments.get(i);
				if (i > 0) {
					if (input.atEnd()) {
						throw new WrapperCommandSyntaxException("Expected " + argument.getUsage());
					}
					if (input.getText().charAt(input.getCursor()) != ' ') {
						throw new WrapperCommandSyntaxException("Expected a space before " + argument.getUsage());
					}
					input.skipSeparator();
				}
				Object value = argument.parse(sender, input);
				if (argument.isListed()) {
					values.add(value);
				}
			}
			if (!input.atEnd()) {
				throw new WrapperCommandSyntaxException("Incorrect argument for command: unexpected '"
						+ input.getText().substring(input.getCursor()).trim() + "'");
			}
		} catch (WrapperCommandSyntaxException e) {
			mError = e.getMessage();
			mProgress = input.getCursor();
			return null;
		}
		return values.toArray();
	}

	/** How many fixed words (literals, subcommand names) the path has; they win over arguments. */
	int literalCount() {
		int count = 0;
		for (Argument argument : mArguments) {
			if (!argument.isListed()) {
				count++;
			}
		}
		return count;
	}

	/** Runs the executor that fits the sender: the sender's own kind first, then the general one. */
	void run(CommandSender sender, Object[] args) throws WrapperCommandSyntaxException {
		if (sender instanceof Player && mCommand.getPlayerExecutor() != null) {
			mCommand.getPlayerExecutor().run((Player) sender, args);
		} else if (sender instanceof ConsoleCommandSender && mCommand.getConsoleExecutor() != null) {
			mCommand.getConsoleExecutor().run((ConsoleCommandSender) sender, args);
		} else if (mCommand.getExecutor() != null) {
			mCommand.getExecutor().run(sender, args);
		} else {
			throw new WrapperCommandSyntaxException("This command has no implementations for " + kind(sender));
		}
	}

	private static String kind(CommandSender sender) {
		if (sender instanceof Player) {
			return "players";
		}
		if (sender instanceof ConsoleCommandSender) {
			return "the console";
		}
		if (sender instanceof BlockCommandSender) {
			return "command blocks";
		}
		return sender.getClass().getSimpleName();
	}

	String usage(String label) {
		StringBuilder out = new StringBuilder("/").append(label);
		for (Argument argument : mArguments) {
			out.append(' ').append(argument.getUsage());
		}
		return out.toString();
	}
}
