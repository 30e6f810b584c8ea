// Stand-in for ProtocolLib: the protocol manager of the stand-in server.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Packets sent to a player pass the listeners for their type (which may cancel them) and are printed
 * through the player as "packet: TYPE", a custom sound with the name of the sound the client plays.
 */
public class SimpleProtocolManager implements ProtocolManager {
	private final List<PacketListener> mListeners = new CopyOnWriteArrayList<>();

	@Override
	public void sendServerPacket(Player receiver, PacketContainer packet) {
		PacketEvent event = new PacketEvent(packet, receiver);
		for (PacketListener listener : mListeners) {
			if (!listensTo(listener, packet.getType())) {
				continue;
			}
			try {
				listener.onPacketSending(event);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		if (event.isCancelled()) {
			return;
		}
		PacketContainer delivered = event.getPacket();
		// ProtocolLib sends the packet to the client. This stub only records it on a CraftPlayer
		// as a "packet" line with the type name, plus the sound key for a custom sound. Other
		// Player types get nothing.
		if (receiver instanceof CraftPlayer) {
			String sound = delivered.getType() == PacketType.Play.Server.CUSTOM_SOUND_EFFECT ? " " + delivered.getMinecraftKeys().read(0) : "";
			((CraftPlayer) receiver).receive("packet", delivered.getType().name() + sound);
		}
	}

	private static boolean listensTo(PacketListener listener, PacketType type) {
		return !(listener instanceof PacketAdapter) || ((PacketAdapter) listener).getPacketTypes().contains(type);
	}

	@Override
	public void broadcastServerPacket(PacketContainer packet) {
		for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
			sendServerPacket(player, packet);
		}
	}

	@Override
	public void addPacketListener(PacketListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void updateEntity(Entity entity, List<Player> observers) {
		for (Player observer : observers) {
			if (observer == entity) {
				continue;
			}
			PacketType type = entity instanceof Player ? PacketType.Play.Server.NAMED_ENTITY_SPAWN
					: entity instanceof LivingEntity ? PacketType.Play.Server.SPAWN_ENTITY_LIVING
					: PacketType.Play.Server.SPAWN_ENTITY;
			PacketContainer spawn = new PacketContainer(type);
			Location loc = entity.getLocation();
			spawn.getIntegers().write(0, entity.getEntityId());
			spawn.getUUIDs().write(0, entity.getUniqueId());
			spawn.getEntityTypeModifier().write(0, entity.getType());
			spawn.getDoubles().write(0, loc.getX()).write(1, loc.getY()).write(2, loc.getZ());
			sendServerPacket(observer, spawn);
		}
	}
}
