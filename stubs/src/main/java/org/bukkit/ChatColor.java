// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The legacy chat colour and format codes (section sign plus one character). */
public enum ChatColor {
	BLACK('0'),
	DARK_BLUE('1'),
	DARK_GREEN('2'),
	DARK_AQUA('3'),
	DARK_RED('4'),
	DARK_PURPLE('5'),
	GOLD('6'),
	GRAY('7'),
	DARK_GRAY('8'),
	BLUE('9'),
	GREEN('a'),
	AQUA('b'),
	RED('c'),
	LIGHT_PURPLE('d'),
	YELLOW('e'),
	WHITE('f'),
	BOLD('l'),
	UNDERLINE('n'),
	ITALIC('o'),
	/**
	 * Unlike Bukkit, this stub has no MAGIC or STRIKETHROUGH constants, though the static methods
	 * still accept k and m.
	 */
	RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private static final String ALL_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
	private static final String COLOR_CODES = "0123456789abcdefx";

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}

	/** Replaces altColorChar followed by a valid code character with the section sign and the lower-case code. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] b = textToTranslate.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == altColorChar && ALL_CODES.indexOf(b[i + 1]) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}

	/** Removes every section-sign code. */
	public static String stripColor(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == COLOR_CHAR && i + 1 < input.length() && ALL_CODES.indexOf(input.charAt(i + 1)) > -1) {
				i++;
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	/** The codes in force at the end of the input: the last colour (or reset) and the formats after it. */
	public static String getLastColors(String input) {
		StringBuilder result = new StringBuilder();
		for (int index = input.length() - 2; index >= 0; index--) {
			if (input.charAt(index) != COLOR_CHAR) {
				continue;
			}
			char c = Character.toLowerCase(input.charAt(index + 1));
			if (ALL_CODES.indexOf(c) < 0) {
				continue;
			}
			result.insert(0, new String(new char[] {COLOR_CHAR, c}));
			if (COLOR_CODES.indexOf(c) >= 0 || c == 'r') {
				break;
			}
		}
		return result.toString();
	}
}
