// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** A chat component (JSON text). The handle is the adventure Component. */
public class WrappedChatComponent {
	private final Component mComponent;

	private WrappedChatComponent(Component component) {
		mComponent = component;
	}

	/** Converts text with section-sign colour codes; one component per line. */
	public static WrappedChatComponent[] fromChatMessage(String message) {
		String[] lines = message.split("\n", -1);
		WrappedChatComponent[] out = new WrappedChatComponent[lines.length];
		for (int i = 0; i < lines.length; i++) {
			out[i] = new WrappedChatComponent(LegacyComponentSerializer.builder().character(LegacyComponentSerializer.SECTION_CHAR).hexColors()
					.useUnusualXRepeatedCharacterHexFormat().build().deserialize(lines[i]));
		}
		return out;
	}

	public Object getHandle() {
		return mComponent;
	}

	@Override
	public String toString() {
		return GsonComponentSerializer.gson().serialize(mComponent);
	}
}
