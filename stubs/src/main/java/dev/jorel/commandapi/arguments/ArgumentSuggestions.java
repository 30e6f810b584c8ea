// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The tab-completion values offered for an argument.
 */
public final class ArgumentSuggestions {
	private final Function<SuggestionInfo, String[]> mProvider;

	private ArgumentSuggestions(Function<SuggestionInfo, String[]> provider) {
		mProvider = provider;
	}

	public static ArgumentSuggestions strings(String... suggestions) {
		String[] copy = suggestions.clone();
		return new ArgumentSuggestions(info -> copy);
	}

	public static ArgumentSuggestions strings(Function<SuggestionInfo, String[]> provider) {
		return new ArgumentSuggestions(provider);
	}

	/** The suggestions that start with what has been typed of the argument so far. */
	public List<String> suggest(SuggestionInfo info) {
		List<String> out = new ArrayList<>();
		String[] all = mProvider.apply(info);
		if (all == null) {
			return out;
		}
		String typed = info.currentArg() == null ? "" : info.currentArg().toLowerCase();
		for (String s : all) {
			if (s != null && s.toLowerCase().startsWith(typed)) {
				out.add(s);
			}
		}
		return out;
	}
}
