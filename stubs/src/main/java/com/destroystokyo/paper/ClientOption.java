// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package com.destroystokyo.paper;

import org.bukkit.inventory.MainHand;

/** A setting the client sends to the server. */
public final class ClientOption<T> {
	public static final ClientOption<MainHand> MAIN_HAND = new ClientOption<>(MainHand.class);
	public static final ClientOption<String> LOCALE = new ClientOption<>(String.class);
	public static final ClientOption<Integer> VIEW_DISTANCE = new ClientOption<>(Integer.class);

	private final Class<T> mType;

	private ClientOption(Class<T> type) {
		mType = type;
	}
}
