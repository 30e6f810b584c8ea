// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** "true" or "false", passed to the executor as a Boolean. */
public class BooleanArgument extends Argument {
	public BooleanArgument(String nodeName) {
		super(nodeName);
		replaceSuggestions(ArgumentSuggestions.strings("true", "false"));
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord(getUsage());
		if (word.equals("true")) {
			return Boolean.TRUE;
		}
		if (word.equals("false")) {
			return Boolean.FALSE;
		}
		throw new WrapperCommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + word + "'");
	}
}
