package me.Ralvimex.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayServerEntityTeleport extends AbstractPacket {

	/**
	 * Moves an entity to an absolute position for the receiver only.
	 */
	public static final PacketType TYPE = PacketType.Play.Server.ENTITY_TELEPORT;

	public WrapperPlayServerEntityTeleport() {
		super(new PacketContainer(TYPE), TYPE);
		handle.getModifier().writeDefaults();
	}

	public void setEntityID(int value) {
		handle.getIntegers().write(0, value);
	}

	/**
	 * Absolute coordinates, not an offset from the entity's last position.
	 */
	public void setX(double value) {
		handle.getDoubles().write(0, value);
	}

	public void setY(double value) {
		handle.getDoubles().write(1, value);
	}

	public void setZ(double value) {
		handle.getDoubles().write(2, value);
	}

	/**
	 * Angles travel as a byte of 256 steps per full turn.
	 */
	public void setYaw(float value) {
		// For example, 90 degrees gives 64. 180 gives 128, which the byte cast turns into -128,
		// still the same angle in 256 steps.
		handle.getBytes().write(0, (byte) (value * 256.0F / 360.0F));
	}

	public void setPitch(float value) {
		handle.getBytes().write(1, (byte) (value * 256.0F / 360.0F));
	}
}
