// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

/** Enums of the game's protocol, under ProtocolLib's names. */
public final class EnumWrappers {
	private EnumWrappers() {
	}

	/** The volume slider a sound plays under. */
	public enum SoundCategory {
		MASTER,
		RECORDS
	}

	/** An equipment slot of an entity. */
	public enum ItemSlot {
		HEAD
	}
}
