// Stand-in for NBT-API: only what the plug-in calls.
package de.tr7zw.nbtapi;

import java.util.Map;

/** One compound inside a list of compounds. */
public class NBTListCompound extends NBTCompound {
	NBTListCompound(Map<String, Object> data) {
		super(data);
	}
}
