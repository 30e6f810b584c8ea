// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** An immutable RGB colour, each channel 0-255. */
public final class Color {
	private final int red;
	private final int green;
	private final int blue;

	private Color(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
			throw new IllegalArgumentException("Colour channel out of range: " + red + ", " + green + ", " + blue);
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int red, int green, int blue) {
		return new Color(red, green, blue);
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int asRGB() {
		return red << 16 | green << 8 | blue;
	}

	/** This colour averaged with the others, channel by channel, and scaled back to the brightest channel's mean. */
	public Color mixColors(Color... colors) {
		int totalRed = red;
		int totalGreen = green;
		int totalBlue = blue;
		int totalMax = Math.max(Math.max(red, green), blue);
		for (Color c : colors) {
			totalRed += c.red;
			totalGreen += c.green;
			totalBlue += c.blue;
			totalMax += Math.max(Math.max(c.red, c.green), c.blue);
		}
		int n = colors.length + 1;
		float avgRed = (float) totalRed / n;
		float avgGreen = (float) totalGreen / n;
		float avgBlue = (float) totalBlue / n;
		float avgMax = (float) totalMax / n;
		float maxAvg = Math.max(Math.max(avgRed, avgGreen), avgBlue);
		float gain = maxAvg == 0 ? 0 : avgMax / maxAvg;
		return fromRGB(Math.round(avgRed * gain), Math.round(avgGreen * gain), Math.round(avgBlue * gain));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).asRGB() == asRGB();
	}

	@Override
	public int hashCode() {
		return asRGB() ^ Color.class.hashCode();
	}

	@Override
	public String toString() {
		return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
	}
}
