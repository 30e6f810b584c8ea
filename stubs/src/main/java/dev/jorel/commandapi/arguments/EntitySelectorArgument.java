// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** An entity selector or player name, resolved as its EntitySelector says. */
public class EntitySelectorArgument extends Argument {
	private final EntitySelector mSelector;

	public EntitySelectorArgument(String nodeName, EntitySelector selector) {
		super(nodeName);
		mSelector = selector;
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord(getUsage());
		return mSelector.select(sender, word);
	}
}
