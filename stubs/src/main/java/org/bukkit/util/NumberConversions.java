// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.util;

/** Small number helpers. */
public final class NumberConversions {
	private NumberConversions() {
	}

	public static int floor(double num) {
		return (int) Math.floor(num);
	}

	public static boolean isFinite(double d) {
		return !Double.isNaN(d) && !Double.isInfinite(d);
	}

	public static void checkFinite(double d, String message) {
		if (!isFinite(d)) {
			throw new IllegalArgumentException(message);
		}
	}
}
