// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.events;

/** Told of packets on their way to a player. */
public interface PacketListener {
	void onPacketSending(PacketEvent event);
}
