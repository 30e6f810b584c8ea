// Stand-in for ProtocolLib: the packet object a PacketContainer wraps (its handle).
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** A packet's fields by type, and its meta values. */
public class PacketFields {
	private final Map<String, List<Object>> mFields = new LinkedHashMap<>();
	private final Map<String, Supplier<Object>> mDefaults = new LinkedHashMap<>();
	private final Map<String, Object> mMeta = new LinkedHashMap<>();

	/** The fields of one kind, created empty on first use. */
	List<Object> fields(String kind, Supplier<Object> defaultValue) {
		mDefaults.putIfAbsent(kind, defaultValue);
		return mFields.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	Map<String, Object> meta() {
		return mMeta;
	}

	/** Sets every unset field to its default. */
	void writeDefaults() {
		// Only field kinds already asked for are filled, unlike ProtocolLib, which fills every
		// field of the packet.
		for (Map.Entry<String, List<Object>> entry : mFields.entrySet()) {
			List<Object> values = entry.getValue();
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i) == null) {
					values.set(i, mDefaults.get(entry.getKey()).get());
				}
			}
		}
	}

	/** The fields written, e.g. {@code int=[12], double=[1.0, 64.0, 3.5]}. */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, List<Object>> entry : mFields.entrySet()) {
			if (entry.getValue().isEmpty()) {
				continue;
			}
			if (out.length() > 0) {
				out.append(", ");
			}
			out.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return out.toString();
	}
}
