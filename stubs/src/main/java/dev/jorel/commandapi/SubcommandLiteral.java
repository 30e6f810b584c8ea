// Stand-in for CommandAPI: the literal word that selects a subcommand (its name or an alias).
package dev.jorel.commandapi;

import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.CommandInput;
import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

class SubcommandLiteral extends Argument {
	private final List<String> mWords = new ArrayList<>();

	SubcommandLiteral(String name, List<String> aliases) {
		super(name);
		mWords.add(name);
		mWords.addAll(aliases);
		replaceSuggestions(ArgumentSuggestions.strings(mWords.toArray(new String[0])));
	}

	@Override
	public boolean isListed() {
		return false;
	}

	@Override
	public String getUsage() {
		return getNodeName();
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord("'" + getNodeName() + "'");
		if (!mWords.contains(word)) {
			throw new WrapperCommandSyntaxException("Expected '" + getNodeName() + "' but found '" + word + "'");
		}
		return word;
	}
}
