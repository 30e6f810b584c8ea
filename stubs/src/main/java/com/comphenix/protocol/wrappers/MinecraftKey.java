// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

import java.util.Objects;

/** A namespaced key such as minecraft:ui.button.click. */
public class MinecraftKey {
	private final String mPrefix;
	private final String mKey;

	public MinecraftKey(String prefix, String key) {
		mPrefix = prefix;
		mKey = key;
	}

	/** A key in the minecraft namespace. */
	public MinecraftKey(String key) {
		this("minecraft", key);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MinecraftKey other && mPrefix.equals(other.mPrefix) && mKey.equals(other.mKey);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mPrefix, mKey);
	}

	@Override
	public String toString() {
		return mPrefix + ":" + mKey;
	}
}
