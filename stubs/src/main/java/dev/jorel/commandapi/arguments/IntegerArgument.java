// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** A whole number, passed to the executor as an Integer. */
public class IntegerArgument extends Argument {
	public IntegerArgument(String nodeName) {
		super(nodeName);
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord(getUsage());
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new WrapperCommandSyntaxException("Invalid integer '" + word + "' for " + getUsage());
		}
	}
}
