// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol;

/**
 * The kind of a packet: its protocol, its direction and its name. The constants live in nested
 * classes, e.g. PacketType.Play.Server.ENTITY_DESTROY.
 */
public class PacketType {
	private final String mProtocol;
	private final boolean mServer;
	private final String mName;

	private PacketType(String protocol, boolean server, String name) {
		mProtocol = protocol;
		mServer = server;
		mName = name;
	}

	/** The constant's name, e.g. ENTITY_DESTROY. */
	public String name() {
		return mName;
	}

	@Override
	public String toString() {
		return mName;
	}

	/** The packets of the playing state. */
	public static final class Play {
		private Play() {
		}

		/** Packets from the server to the client. */
		public static final class Server {
			private Server() {
			}

			private static PacketType server(String name) {
				return new PacketType("PLAY", true, name);
			}

			public static final PacketType SPAWN_ENTITY = server("SPAWN_ENTITY");
			public static final PacketType SPAWN_ENTITY_EXPERIENCE_ORB = server("SPAWN_ENTITY_EXPERIENCE_ORB");
			public static final PacketType SPAWN_ENTITY_LIVING = server("SPAWN_ENTITY_LIVING");
			public static final PacketType SPAWN_ENTITY_PAINTING = server("SPAWN_ENTITY_PAINTING");
			public static final PacketType NAMED_ENTITY_SPAWN = server("NAMED_ENTITY_SPAWN");
			public static final PacketType ANIMATION = server("ANIMATION");
			public static final PacketType BLOCK_BREAK_ANIMATION = server("BLOCK_BREAK_ANIMATION");
			public static final PacketType CUSTOM_SOUND_EFFECT = server("CUSTOM_SOUND_EFFECT");
			public static final PacketType NAMED_SOUND_EFFECT = server("NAMED_SOUND_EFFECT");
			public static final PacketType ENTITY_SOUND = server("ENTITY_SOUND");
			public static final PacketType ENTITY_STATUS = server("ENTITY_STATUS");
			public static final PacketType REL_ENTITY_MOVE = server("REL_ENTITY_MOVE");
			public static final PacketType ENTITY_MOVE_LOOK = server("ENTITY_MOVE_LOOK");
			public static final PacketType ENTITY_LOOK = server("ENTITY_LOOK");
			public static final PacketType ENTITY_DESTROY = server("ENTITY_DESTROY");
			public static final PacketType REMOVE_ENTITY_EFFECT = server("REMOVE_ENTITY_EFFECT");
			public static final PacketType ENTITY_HEAD_ROTATION = server("ENTITY_HEAD_ROTATION");
			public static final PacketType ENTITY_METADATA = server("ENTITY_METADATA");
			public static final PacketType ATTACH_ENTITY = server("ATTACH_ENTITY");
			public static final PacketType ENTITY_VELOCITY = server("ENTITY_VELOCITY");
			public static final PacketType ENTITY_EQUIPMENT = server("ENTITY_EQUIPMENT");
			public static final PacketType COLLECT = server("COLLECT");
			public static final PacketType ENTITY_TELEPORT = server("ENTITY_TELEPORT");
			public static final PacketType ENTITY_EFFECT = server("ENTITY_EFFECT");
			/** Removed from the game in 1.14; kept because the plug-in still names it. */
			public static final PacketType BED = server("BED");
		}
	}
}
