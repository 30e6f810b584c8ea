// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/** A packet listener for the given packet types. */
public abstract class PacketAdapter implements PacketListener {
	protected final Plugin plugin;
	private final Set<PacketType> mTypes;

	public PacketAdapter(Plugin plugin, PacketType... types) {
		this.plugin = plugin;
		mTypes = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(types)));
	}

	/** The packet types this listener is told of. */
	public Set<PacketType> getPacketTypes() {
		return mTypes;
	}

	@Override
	public void onPacketSending(PacketEvent event) {
	}
}
