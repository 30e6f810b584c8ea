// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

/** Wraps the game's profile object (name, id and skin properties) of a player. */
public class WrappedGameProfile {
	private final Object mHandle;

	private WrappedGameProfile(Object handle) {
		mHandle = handle;
	}

	public static WrappedGameProfile fromHandle(Object handle) {
		return new WrappedGameProfile(handle);
	}
}
