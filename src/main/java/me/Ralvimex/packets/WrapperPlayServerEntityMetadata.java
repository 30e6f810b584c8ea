/*
 * Builds an entity-metadata packet: the constructor fills every field with a default, then the
 * setters write the entity id and the watched values before it is sent.
 */
package me.Ralvimex.packets;

import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

public class WrapperPlayServerEntityMetadata extends AbstractPacket {

	/**
	 * Sends an entity's data-watcher values, such as flags and custom name.
	 */
	public static final PacketType TYPE = PacketType.Play.Server.ENTITY_METADATA;

	public WrapperPlayServerEntityMetadata() {
		super(new PacketContainer(TYPE), TYPE);
		// Defaults come first, so fields the setters never touch still hold a value.
		handle.getModifier().writeDefaults();
	}

	public void setEntityID(int value) {
		handle.getIntegers().write(0, value);
	}

	public void setMetadata(List<WrappedWatchableObject> value) {
		// GlowingAPI passes a list holding only the flags entry at index 0.
		handle.getWatchableCollectionModifier().write(0, value);
	}
}
