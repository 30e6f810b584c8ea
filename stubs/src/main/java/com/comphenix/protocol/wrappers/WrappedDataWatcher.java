// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * An entity's synced data (flags, custom name, ...) by index, as sent in a metadata packet.
 */
public class WrappedDataWatcher {
	private final Map<Integer, WrappedWatchableObject> mEntries = new TreeMap<>();

	public WrappedDataWatcher() {
	}

	public void setObject(int index, Serializer serializer, Object value) {
		setObject(new WrappedDataWatcherObject(index, serializer), value);
	}

	public void setObject(WrappedDataWatcherObject object, Object value) {
		WrappedWatchableObject existing = mEntries.get(object.getIndex());
		if (existing != null && existing.getWatcherObject().getSerializer() == object.getSerializer()) {
			existing.setValue(value);
		} else {
			mEntries.put(object.getIndex(), new WrappedWatchableObject(object, value));
		}
	}

	/** The synced data the server holds for an entity: here its flags byte at index 0. */
	public static WrappedDataWatcher getEntityWatcher(Entity entity) {
		// Only index 0 is set, built from fire, sneaking, sprinting and glowing; ProtocolLib wraps
		// the entity's full watcher with every entry.
		byte flags = 0;
		if (entity.getFireTicks() > 0) {
			flags |= 0x01;
		}
		if (entity instanceof Player && ((Player) entity).isSneaking()) {
			flags |= 0x02;
		}
		if (entity instanceof Player && ((Player) entity).isSprinting()) {
			flags |= 0x08;
		}
		if (entity.isGlowing()) {
			flags |= 0x40;
		}
		WrappedDataWatcher watcher = new WrappedDataWatcher();
		watcher.setObject(0, Registry.get(Byte.class), flags);
		return watcher;
	}

	public Byte getByte(int index) {
		WrappedWatchableObject entry = mEntries.get(index);
		return entry == null ? null : (Byte) entry.getValue();
	}

	/** The entries in index order. */
	public List<WrappedWatchableObject> getWatchableObjects() {
		return new ArrayList<>(mEntries.values());
	}

	/** How a value of one type is written; Registry hands out one per type. */
	public static class Serializer {
		private final Class<?> mType;
		private final boolean mOptional;

		public Serializer(Class<?> type, boolean optional) {
			mType = type;
			mOptional = optional;
		}

		@Override
		public String toString() {
			return "Serializer[" + mType.getSimpleName() + (mOptional ? ", optional" : "") + "]";
		}
	}

	/** An index together with its serializer. */
	public static class WrappedDataWatcherObject {
		private final int mIndex;
		private final Serializer mSerializer;

		public WrappedDataWatcherObject(int index, Serializer serializer) {
			mIndex = index;
			mSerializer = serializer;
		}

		public int getIndex() {
			return mIndex;
		}

		public Serializer getSerializer() {
			return mSerializer;
		}
	}

	/** The serializers by value type. */
	public static final class Registry {
		private static final Map<String, Serializer> SERIALIZERS = new java.util.HashMap<>();

		private Registry() {
		}

		public static Serializer get(Class<?> type) {
			return get(type, false);
		}

		public static Serializer get(Class<?> type, boolean optional) {
			synchronized (SERIALIZERS) {
				return SERIALIZERS.computeIfAbsent(type.getName() + (optional ? "?" : ""), k -> new Serializer(type, optional));
			}
		}

		/** For chat components (custom names), optional or not. */
		public static Serializer getChatComponentSerializer(boolean optional) {
			return get(WrappedChatComponent.class, optional);
		}
	}
}
