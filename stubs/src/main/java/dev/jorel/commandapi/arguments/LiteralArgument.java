// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

import org.bukkit.command.CommandSender;

/** A fixed word that must be typed as it is; it is not passed to the executor. */
public class LiteralArgument extends Argument {
	private final String mLiteral;

	public LiteralArgument(String literal) {
		super(literal);
		mLiteral = literal;
		replaceSuggestions(ArgumentSuggestions.strings(literal));
	}

	@Override
	public boolean isListed() {
		return false;
	}

	@Override
	public String getUsage() {
		return mLiteral;
	}

	@Override
	public Object parse(CommandSender sender, CommandInput input) throws WrapperCommandSyntaxException {
		String word = input.readWord("'" + mLiteral + "'");
		if (!word.equals(mLiteral)) {
			throw new WrapperCommandSyntaxException("Expected '" + mLiteral + "' but found '" + word + "'");
		}
		return mLiteral;
	}
}
