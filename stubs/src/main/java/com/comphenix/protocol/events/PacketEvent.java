// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

/** One packet on its way to a player; a listener may cancel it. */
public class PacketEvent {
	private final PacketContainer mPacket;
	private final Player mPlayer;
	private boolean mCancelled;

	public PacketEvent(PacketContainer packet, Player player) {
		mPacket = packet;
		mPlayer = player;
	}

	public PacketContainer getPacket() {
		return mPacket;
	}

	/** The receiver of the packet. */
	public Player getPlayer() {
		return mPlayer;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public void setCancelled(boolean cancelled) {
		mCancelled = cancelled;
	}
}
