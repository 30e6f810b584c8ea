// Stand-in for CommandAPI: the reader over a typed command line that the arguments parse from.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.exceptions.WrapperCommandSyntaxException;

/**
 * A cursor over the text after the command label. Arguments are separated by single spaces.
 */
public class CommandInput {
	private final String mText;
	private int mCursor;

	public CommandInput(String text) {
		mText = text;
		mCursor = 0;
	}

	public boolean atEnd() {
		return mCursor >= mText.length();
	}

	public int getCursor() {
		return mCursor;
	}

	public String getText() {
		return mText;
	}

	/** Skips the space that separates one argument from the one before it. */
	public void skipSeparator() {
		if (mCursor > 0 && mCursor < mText.length() && mText.charAt(mCursor) == ' ') {
			mCursor++;
		}
	}

	/** Reads up to the next space; fails when nothing is left. */
	public String readWord(String what) throws WrapperCommandSyntaxException {
		if (atEnd()) {
			throw new WrapperCommandSyntaxException("Expected " + what);
		}
		int start = mCursor;
		while (mCursor < mText.length() && mText.charAt(mCursor) != ' ') {
			mCursor++;
		}
		if (start == mCursor) {
			throw new WrapperCommandSyntaxException("Expected " + what);
		}
		return mText.substring(start, mCursor);
	}

	/** Reads a double-quoted string (with backslash escapes) or else a single word. */
	public String readQuotable(String what) throws WrapperCommandSyntaxException {
		if (atEnd()) {
			throw new WrapperCommandSyntaxException("Expected " + what);
		}
		char first = mText.charAt(mCursor);
		if (first != '"' && first != '\'') {
			return readWord(what);
		}
		StringBuilder out = new StringBuilder();
		int i = mCursor + 1;
		while (i < mText.length()) {
			char c = mText.charAt(i);
			// Any escaped character is kept here; Brigadier accepts only an escaped backslash or
			// the opening quote.
			if (c == '\\' && i + 1 < mText.length()) {
				out.append(mText.charAt(i + 1));
				i += 2;
			} else if (c == first) {
				mCursor = i + 1;
				return out.toString();
			} else {
				out.append(c);
				i++;
			}
		}
		throw new WrapperCommandSyntaxException("Unclosed quoted string for " + what);
	}

	/** Reads everything that is left. */
	public String readRest() {
		String rest = mText.substring(mCursor);
		mCursor = mText.length();
		return rest;
	}
}
