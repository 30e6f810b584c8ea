// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol;

/** Entry point: the one protocol manager of the server. */
public final class ProtocolLibrary {
	private static final SimpleProtocolManager MANAGER = new SimpleProtocolManager();

	private ProtocolLibrary() {
	}

	public static ProtocolManager getProtocolManager() {
		return MANAGER;
	}
}
