// Stand-in for ProtocolLib: the protocol manager of the stand-in server.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Packets sent to a player pass the listeners for their type (which may cancel them), are kept per
 * player and are printed through the player as "packet: TYPE".
 */
public class SimpleProtocolManager implements ProtocolManager {
	/** How many of the latest packets are kept per player. */
	private static final int KEPT_PER_PLAYER = 1000;

	private final List<PacketListener> mListeners = new CopyOnWriteArrayList<>();
	private final Map<UUID, List<PacketContainer>> mSent = new LinkedHashMap<>();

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
		synchronized (mSent) {
			List<PacketContainer> sent = mSent.computeIfAbsent(receiver.getUniqueId(), k -> new ArrayList<>());
			sent.add(delivered);
			if (sent.size() > KEPT_PER_PLAYER) {
				sent.remove(0);
			}
		}
		if (receiver instanceof CraftPlayer) {
			((CraftPlayer) receiver).receive("packet", delivered.getType().name());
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

	/** The latest packets a player has been sent (those the listeners let through), oldest first. */
	public List<PacketContainer> getSentPackets(Player player) {
		synchronized (mSent) {
			List<PacketContainer> sent = mSent.get(player.getUniqueId());
			return sent == null ? Collections.emptyList() : new ArrayList<>(sent);
		}
	}
}
