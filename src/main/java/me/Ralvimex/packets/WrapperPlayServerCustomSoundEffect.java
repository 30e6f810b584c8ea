/*
 * Wraps ProtocolLib's custom sound effect packet so its fields can be read and written by name
 * instead of by field index.
 */
package me.Ralvimex.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;

public class WrapperPlayServerCustomSoundEffect extends AbstractPacket {

	public static final PacketType TYPE = PacketType.Play.Server.CUSTOM_SOUND_EFFECT;

	public WrapperPlayServerCustomSoundEffect() {
		super(new PacketContainer(TYPE), TYPE);
		// Fills every field with a default value so the getters work on a freshly created packet
		// before any setter is called.
		handle.getModifier().writeDefaults();
	}

	public WrapperPlayServerCustomSoundEffect(PacketContainer packet) {
		super(packet, TYPE);
	}

	public MinecraftKey getSoundName() {
		return handle.getMinecraftKeys().read(0);
	}

	public void setSoundName(MinecraftKey value) {
		handle.getMinecraftKeys().write(0, value);
	}

	public EnumWrappers.SoundCategory getSoundCategory() {
		return handle.getSoundCategories().read(0);
	}

	public void setSoundCategory(EnumWrappers.SoundCategory value) {
		handle.getSoundCategories().write(0, value);
	}

	public int getX() {
		return handle.getIntegers().read(0);
	}

	/**
	 * Stores eight times the given coordinate, while getX returns the stored value unscaled, so
	 * setX(10) followed by getX() yields 80; setY and setZ follow the same rule.
	 */
	public void setX(int value) {
		handle.getIntegers().write(0, value * 8);
	}

	public int getY() {
		return handle.getIntegers().read(1);
	}

	public void setY(int value) {
		handle.getIntegers().write(1, value * 8);
	}

	public int getZ() {
		return handle.getIntegers().read(2);
	}

	public void setZ(int value) {
		handle.getIntegers().write(2, value * 8);
	}

	/**
	 * Volume and pitch are the first and second float fields of the packet.
	 */
	public float getVolume() {
		return handle.getFloat().read(0);
	}

	public void setVolume(float value) {
		handle.getFloat().write(0, value);
	}

	public float getPitch() {
		return handle.getFloat().read(1);
	}

	public void setPitch(float value) {
		handle.getFloat().write(1, value);
	}
}
