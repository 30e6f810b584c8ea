package me.Ralvimex.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

public class WrapperPlayServerAnimation extends AbstractPacket {

	/**
	 * Plays an animation of an entity: 0 swings the main arm, 1 shows it taking damage.
	 */
	public static final PacketType TYPE = PacketType.Play.Server.ANIMATION;

	public WrapperPlayServerAnimation() {
		super(new PacketContainer(TYPE), TYPE);
		// Fills every field with a default, so fields left unset are not null when sent.
		handle.getModifier().writeDefaults();
	}

	public void setEntityID(int value) {
		// Integer 0 is the entity id and integer 1 is the animation.
		handle.getIntegers().write(0, value);
	}

	public void setAnimation(int value) {
		handle.getIntegers().write(1, value);
	}
}
