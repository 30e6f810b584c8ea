// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** A "quoted string" (which may hold spaces) or a single word. */
public class TextArgument extends Argument {
	public TextArgument(String nodeName) {
		super(nodeName);
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		return input.readQuotable(getUsage());
	}
}
