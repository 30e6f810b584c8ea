// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.executors.CommandExecutor;
import dev.jorel.commandapi.executors.ConsoleCommandExecutor;
import dev.jorel.commandapi.executors.PlayerCommandExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command under construction: its name, aliases, permission, arguments, subcommands and
 * executors. register() puts it into the server's command map. Setting an executor of one kind
 * again replaces the earlier one.
 */
public class CommandAPICommand {
	private final String mName;
	private final List<String> mAliases = new ArrayList<>();
	private CommandPermission mPermission = CommandPermission.NONE;
	private final List<Argument> mArguments = new ArrayList<>();
	private final List<CommandAPICommand> mSubcommands = new ArrayList<>();
	private CommandExecutor mExecutor;
	private PlayerCommandExecutor mPlayerExecutor;
	private ConsoleCommandExecutor mConsoleExecutor;

	public CommandAPICommand(String name) {
		mName = name;
	}

	public CommandAPICommand withAliases(String... aliases) {
		mAliases.addAll(Arrays.asList(aliases));
		return this;
	}

	public CommandAPICommand withPermission(CommandPermission permission) {
		mPermission = permission;
		return this;
	}

	public CommandAPICommand withArguments(Argument... arguments) {
		mArguments.addAll(Arrays.asList(arguments));
		return this;
	}

	public CommandAPICommand withSubcommand(CommandAPICommand subcommand) {
		mSubcommands.add(subcommand);
		return this;
	}

	public CommandAPICommand executes(CommandExecutor executor) {
		mExecutor = executor;
		return this;
	}

	public CommandAPICommand executesPlayer(PlayerCommandExecutor executor) {
		mPlayerExecutor = executor;
		return this;
	}

	public CommandAPICommand executesConsole(ConsoleCommandExecutor executor) {
		mConsoleExecutor = executor;
		return this;
	}

	boolean hasExecutor() {
		return mExecutor != null || mPlayerExecutor != null || mConsoleExecutor != null;
	}

	CommandExecutor getExecutor() {
		return mExecutor;
	}

	PlayerCommandExecutor getPlayerExecutor() {
		return mPlayerExecutor;
	}

	ConsoleCommandExecutor getConsoleExecutor() {
		return mConsoleExecutor;
	}

	/** Adds this command (with its subcommands) to the server's command map. */
	public void register() {
		List<CommandVariant> variants = new ArrayList<>();
		collect(new ArrayList<>(), new ArrayList<>(), variants);
		CommandAPIBukkitCommand.register(mName, mAliases, variants);
	}

	/** One runnable path per command or subcommand that has an executor. */
	private void collect(List<Argument> prefix, List<CommandPermission> permissions, List<CommandVariant> out) {
		List<Argument> args = new ArrayList<>(prefix);
		args.addAll(mArguments);
		List<CommandPermission> perms = new ArrayList<>(permissions);
		perms.add(mPermission);
		if (hasExecutor()) {
			out.add(new CommandVariant(args, perms, this));
		}
		for (CommandAPICommand sub : mSubcommands) {
			List<Argument> subPrefix = new ArrayList<>(args);
			subPrefix.add(new SubcommandLiteral(sub.mName, sub.mAliases));
			sub.collect(subPrefix, perms, out);
		}
	}
}
