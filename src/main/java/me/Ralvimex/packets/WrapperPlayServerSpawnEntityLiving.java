package me.Ralvimex.packets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class WrapperPlayServerSpawnEntityLiving extends AbstractPacket {

	/**
	 * Spawns a living entity for the receiver only.
	 */
	public static final PacketType TYPE = PacketType.Play.Server.SPAWN_ENTITY_LIVING;

	/**
	 * Filled from the entity: its id, unique id, type, position and facing. The position can be
	 * moved with the setters before sending.
	 */
	public WrapperPlayServerSpawnEntityLiving(Entity entity) {
		super(new PacketContainer(TYPE), TYPE);
		// Defaults first, so every field not written below still has a value.
		handle.getModifier().writeDefaults();
		Location loc = entity.getLocation();
		// Uses the entity's own id and unique id, so later packets carrying this id act on what
		// this spawns.
		handle.getIntegers().write(0, entity.getEntityId());
		handle.getUUIDs().write(0, entity.getUniqueId());
		handle.getEntityTypeModifier().write(0, entity.getType());
		setX(loc.getX());
		setY(loc.getY());
		setZ(loc.getZ());
		// Same angle encoding as the teleport wrapper; for example, a yaw of 90 becomes 64.
		handle.getBytes().write(0, (byte) (loc.getYaw() * 256.0F / 360.0F));
		handle.getBytes().write(1, (byte) (loc.getPitch() * 256.0F / 360.0F));
	}

	public void setX(double value) {
		handle.getDoubles().write(0, value);
	}

	public void setY(double value) {
		handle.getDoubles().write(1, value);
	}

	public void setZ(double value) {
		handle.getDoubles().write(2, value);
	}
}
