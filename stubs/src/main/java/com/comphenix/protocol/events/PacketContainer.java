// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.comphenix.protocol.wrappers.Pair;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * A packet: its type and its fields, read and written through one StructureModifier per field
 * type. The handle is the packet object itself; containers made on the same handle share it.
 */
public class PacketContainer {
	private final PacketType mType;
	private final PacketFields mHandle;

	public PacketContainer(PacketType type) {
		this(type, new PacketFields());
	}

	public PacketContainer(PacketType type, Object handle) {
		mType = type;
		// Any handle other than a PacketFields throws ClassCastException here; ProtocolLib takes
		// the game's packet object.
		mHandle = (PacketFields) handle;
	}

	public PacketType getType() {
		return mType;
	}

	public Object getHandle() {
		return mHandle;
	}

	private <T> StructureModifier<T> fields(String kind, Supplier<Object> defaultValue) {
		return new StructureModifier<>(mHandle.fields(kind, defaultValue), defaultValue, null);
	}

	/** Every field; writeDefaults() on it sets all unset fields of the packet. */
	public StructureModifier<Object> getModifier() {
		return new StructureModifier<>(mHandle.fields("object", () -> null), () -> null, mHandle::writeDefaults);
	}

	public StructureModifier<Integer> getIntegers() {
		return fields("int", () -> 0);
	}

	public StructureModifier<Byte> getBytes() {
		return fields("byte", () -> (byte) 0);
	}

	public StructureModifier<Float> getFloat() {
		return fields("float", () -> 0f);
	}

	public StructureModifier<Double> getDoubles() {
		return fields("double", () -> 0d);
	}

	public StructureModifier<UUID> getUUIDs() {
		return fields("uuid", () -> null);
	}

	public StructureModifier<List<Integer>> getIntLists() {
		return fields("intList", () -> null);
	}

	public StructureModifier<MinecraftKey> getMinecraftKeys() {
		return fields("key", () -> null);
	}

	public StructureModifier<EnumWrappers.SoundCategory> getSoundCategories() {
		return fields("soundCategory", () -> null);
	}

	public StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getSlotStackPairLists() {
		return fields("slotStackPairs", () -> null);
	}

	public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
		return fields("watchables", () -> null);
	}

	public StructureModifier<EntityType> getEntityTypeModifier() {
		return fields("entityType", () -> null);
	}

	/** Tags the packet with a value for other listeners; it goes with the handle. */
	public void setMeta(String key, Object value) {
		mHandle.meta().put(key, value);
	}

	@Override
	public String toString() {
		return mType.name() + "{" + mHandle + "}";
	}
}
