// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.bukkit.command.CommandSender;

/**
 * One argument of a command: a name, optional suggestions and a parser that turns the typed text
 * into the object the executor receives.
 */
public abstract class Argument {
	private final String mNodeName;
	private ArgumentSuggestions mSuggestions;

	protected Argument(String nodeName) {
		mNodeName = nodeName;
	}

	public String getNodeName() {
		return mNodeName;
	}

	public Argument replaceSuggestions(ArgumentSuggestions suggestions) {
		mSuggestions = suggestions;
		return this;
	}

	public Argument replaceSuggestions(Function<SuggestionInfo, String[]> suggestions) {
		mSuggestions = ArgumentSuggestions.strings(suggestions);
		return this;
	}

	/** The suggestions set on this argument, or an empty list. */
	public List<String> getSuggestions(SuggestionInfo info) {
		if (mSuggestions == null) {
			return Collections.emptyList();
		}
		return mSuggestions.suggest(info);
	}

	/** Whether the parsed value is passed to the executor (literals are not). */
	public boolean isListed() {
		return true;
	}

	/** Text shown in usage lines, e.g. {@code <level>}. */
	public String getUsage() {
		return "<" + mNodeName + ">";
	}

	/** Reads this argument from the input at its cursor and returns the parsed value. */
	public abstract Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException;
}
