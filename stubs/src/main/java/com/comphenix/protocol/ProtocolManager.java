// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** Sends packets to players and calls the registered packet listeners for them. */
public interface ProtocolManager {
	void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException;

	/** Sends the packet to every online player. */
	void broadcastServerPacket(PacketContainer packet);

	void addPacketListener(PacketListener listener);

	/** Sends the observers the packets that show the entity again (spawn and metadata). */
	void updateEntity(Entity entity, List<Player> observers);
}
