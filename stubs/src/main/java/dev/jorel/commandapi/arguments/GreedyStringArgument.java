// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** All the rest of the command line, spaces included. */
public class GreedyStringArgument extends Argument {
	public GreedyStringArgument(String nodeName) {
		super(nodeName);
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		if (input.atEnd()) {
			throw new WrapperCommandSyntaxException("Expected " + getUsage());
		}
		return input.readRest();
	}
}
