// Stand-in for NBT-API: reads and writes tag trees as SNBT text ({key:value,...}).
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Tag values are plain Java objects: Map (compound), List (list), Byte, Short, Integer, Long,
 * Float, Double, String, byte[], int[] and long[].
 */
final class NBTText {
	private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9._+\\-]+");
	private static final Pattern INT = Pattern.compile("[-+]?(0|[1-9][0-9]*)");
	private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

	private final String mText;
	private int mPos;

	private NBTText(String text) {
		mText = text;
	}

	/** Parses a compound written as SNBT. */
	static Map<String, Object> parseCompound(String text) {
		NBTText reader = new NBTText(text);
		reader.skipSpace();
		Map<String, Object> out = reader.readCompound();
		reader.skipSpace();
		if (reader.mPos != text.length()) {
			throw reader.error("Trailing data");
		}
		return out;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at: " + mText.substring(0, Math.min(mPos, mText.length())) + "<--[HERE]");
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private char peek() {
		if (mPos >= mText.length()) {
			throw error("Unexpected end");
		}
		return mText.charAt(mPos);
	}

	private void expect(char c) {
		skipSpace();
		if (peek() != c) {
			throw error("Expected '" + c + "'");
		}
		mPos++;
	}

	private Map<String, Object> readCompound() {
		expect('{');
		Map<String, Object> out = new LinkedHashMap<>();
		skipSpace();
		if (peek() == '}') {
			mPos++;
			return out;
		}
		while (true) {
			skipSpace();
			String key = peek() == '"' || peek() == '\'' ? readQuoted() : readPlain();
			if (key.isEmpty()) {
				throw error("Expected key");
			}
			expect(':');
			out.put(key, readValue());
			skipSpace();
			char c = peek();
			mPos++;
			if (c == '}') {
				return out;
			}
			if (c != ',') {
				mPos--;
				throw error("Expected ',' or '}'");
			}
		}
	}

	private Object readValue() {
		skipSpace();
		char c = peek();
		if (c == '{') {
			return readCompound();
		}
		if (c == '[') {
			return readList();
		}
		if (c == '"' || c == '\'') {
			return readQuoted();
		}
		String token = readPlain();
		if (token.isEmpty()) {
			throw error("Expected value");
		}
		return typed(token);
	}

	private Object readList() {
		expect('[');
		skipSpace();
		if (mPos + 1 < mText.length() && mText.charAt(mPos + 1) == ';' && "BIL".indexOf(mText.charAt(mPos)) >= 0) {
			char kind = mText.charAt(mPos);
			mPos += 2;
			List<Object> values = readElements();
			return switch (kind) {
				case 'B' -> {
					byte[] a = new byte[values.size()];
					for (int i = 0; i < a.length; i++) {
						a[i] = ((Number) values.get(i)).byteValue();
					}
					yield a;
				}
				case 'I' -> values.stream().mapToInt(v -> ((Number) v).intValue()).toArray();
				default -> values.stream().mapToLong(v -> ((Number) v).longValue()).toArray();
			};
		}
		return readElements();
	}

	private List<Object> readElements() {
		List<Object> out = new ArrayList<>();
		skipSpace();
		if (peek() == ']') {
			mPos++;
			return out;
		}
		while (true) {
			out.add(readValue());
			skipSpace();
			char c = peek();
			mPos++;
			if (c == ']') {
				return out;
			}
			if (c != ',') {
				mPos--;
				throw error("Expected ',' or ']'");
			}
		}
	}

	private String readQuoted() {
		char quote = peek();
		mPos++;
		StringBuilder out = new StringBuilder();
		while (true) {
			char c = peek();
			mPos++;
			if (c == '\\') {
				out.append(peek());
				mPos++;
			} else if (c == quote) {
				return out.toString();
			} else {
				out.append(c);
			}
		}
	}

	private String readPlain() {
		int start = mPos;
		while (mPos < mText.length() && isPlain(mText.charAt(mPos))) {
			mPos++;
		}
		return mText.substring(start, mPos);
	}

	private static boolean isPlain(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == '.' || c == '_' || c == '+' || c == '-';
	}

	private static Object typed(String token) {
		try {
			if (INT.matcher(token).matches()) {
				return Integer.parseInt(token);
			}
			char last = Character.toLowerCase(token.charAt(token.length() - 1));
			String body = token.substring(0, token.length() - 1);
			if (last == 'b' && INT.matcher(body).matches()) {
				return Byte.parseByte(body);
			}
			if (last == 's' && INT.matcher(body).matches()) {
				return Short.parseShort(body);
			}
			if (last == 'l' && INT.matcher(body).matches()) {
				return Long.parseLong(body);
			}
			if (last == 'f' && DOUBLE.matcher(body).matches()) {
				return Float.parseFloat(body);
			}
			if (last == 'd' && DOUBLE.matcher(body).matches()) {
				return Double.parseDouble(body);
			}
			if (DOUBLE.matcher(token).matches()) {
				return Double.parseDouble(token);
			}
		} catch (NumberFormatException e) {
			// Out of range: kept as a string, as Minecraft does.
		}
		if (token.equals("true")) {
			return (byte) 1;
		}
		if (token.equals("false")) {
			return (byte) 0;
		}
		return token;
	}

	/** Writes a tag value as SNBT. */
	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder out, Object value) {
		if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				String key = entry.getKey();
				out.append(PLAIN.matcher(key).matches() ? key : quote(key)).append(':');
				write(out, entry.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object element : (List<Object>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(out, element);
			}
			out.append(']');
		} else if (value instanceof String) {
			out.append(quote((String) value));
		} else if (value instanceof Byte) {
			out.append(value).append('b');
		} else if (value instanceof Short) {
			out.append(value).append('s');
		} else if (value instanceof Long) {
			out.append(value).append('L');
		} else if (value instanceof Float) {
			out.append(value).append('f');
		} else if (value instanceof Double) {
			out.append(value).append('d');
		} else if (value instanceof byte[] bytes) {
			out.append("[B;");
			for (int i = 0; i < bytes.length; i++) {
				out.append(i > 0 ? "," : "").append(bytes[i]).append('B');
			}
			out.append(']');
		} else if (value instanceof int[] ints) {
			out.append("[I;");
			for (int i = 0; i < ints.length; i++) {
				out.append(i > 0 ? "," : "").append(ints[i]);
			}
			out.append(']');
		} else if (value instanceof long[] longs) {
			out.append("[L;");
			for (int i = 0; i < longs.length; i++) {
				out.append(i > 0 ? "," : "").append(longs[i]).append('L');
			}
			out.append(']');
		} else {
			out.append(value);
		}
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\');
			}
			out.append(c);
		}
		return out.append('"').toString();
	}

	/** A deep copy of a tag value. */
	@SuppressWarnings("unchecked")
	static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				out.put(entry.getKey(), copy(entry.getValue()));
			}
			return out;
		}
		if (value instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object element : (List<Object>) value) {
				out.add(copy(element));
			}
			return out;
		}
		if (value instanceof byte[] a) {
			return a.clone();
		}
		if (value instanceof int[] a) {
			return a.clone();
		}
		if (value instanceof long[] a) {
			return a.clone();
		}
		return value;
	}
}
