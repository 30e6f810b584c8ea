// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** One word of letters, digits and the characters _ - . + */
public class StringArgument extends Argument {
	public StringArgument(String nodeName) {
		super(nodeName);
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord(getUsage());
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			// Unicode letters pass; Brigadier accepts only ASCII.
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) {
				throw new WrapperCommandSyntaxException("Invalid character '" + c + "' in " + getUsage() + ": " + word);
			}
		}
		return word;
	}
}
