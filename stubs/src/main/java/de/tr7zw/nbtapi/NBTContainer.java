// Stand-in for NBT-API: only what the plug-in calls.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;

/** A free-standing compound, empty or read from SNBT text. */
public class NBTContainer extends NBTCompound {
	public NBTContainer() {
		super(new LinkedHashMap<>());
	}

	/** Parses SNBT such as {@code {display:{Name:"..."},Count:1b}}; bad text throws. */
	public NBTContainer(String snbt) {
		super(parse(snbt));
	}

	private static java.util.Map<String, Object> parse(String snbt) {
		try {
			return NBTText.parseCompound(snbt);
		} catch (IllegalArgumentException e) {
			throw new NbtApiException("Unable to parse NBT: " + e.getMessage(), e);
		}
	}
}
