package me.Ralvimex.packets;

import java.lang.reflect.InvocationTargetException;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * Base of the packet wrappers: holds the packet and sends it through ProtocolLib.
 */
public abstract class AbstractPacket {

	protected PacketContainer handle;

	/**
	 * The packet must be of the wrapper's type, so a wrapper never writes fields that its packet
	 * does not have.
	 */
	protected AbstractPacket(PacketContainer handle, PacketType type) {
		if (handle == null) {
			throw new IllegalArgumentException("Packet handle cannot be NULL.");
		}
		// Any other type is rejected at construction, so the setters never write fields the packet
		// lacks.
		if (handle.getType() != type) {
			throw new IllegalArgumentException(handle.getType() + " is not a packet of type " + type);
		}
		this.handle = handle;
	}

	/**
	 * The same container is returned, so writes through it change what this wrapper sends.
	 */
	public PacketContainer getHandle() {
		return handle;
	}

	/**
	 * Sends the packet to one player.
	 */
	public void sendPacket(Player receiver) {
		// The checked send failure is rethrown unchecked, so callers need not catch it.
		try {
			ProtocolLibrary.getProtocolManager().sendServerPacket(receiver, getHandle());
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Cannot send packet.", e);
		}
	}

	/**
	 * Sends the packet to every online player.
	 */
	public void broadcastPacket() {
		ProtocolLibrary.getProtocolManager().broadcastServerPacket(getHandle());
	}
}
