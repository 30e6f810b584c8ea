// Stand-in for NBT-API: only what the plug-in calls.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * A compound tag: named values of the types NBT knows. A compound got from another one is a view
 * into it, so writes to it land in the parent.
 */
public class NBTCompound {
	private Map<String, Object> mData;

	protected NBTCompound(Map<String, Object> data) {
		mData = data;
	}

	/** The map this compound reads and writes. */
	protected Map<String, Object> getData() {
		return mData;
	}

	protected void setData(Map<String, Object> data) {
		mData = data;
	}

	public boolean hasKey(String key) {
		return mData.containsKey(key);
	}

	public void removeKey(String key) {
		mData.remove(key);
	}

	public void setString(String key, String value) {
		put(key, value);
	}

	public String getString(String key) {
		Object value = mData.get(key);
		return value instanceof String ? (String) value : "";
	}

	public void setInteger(String key, Integer value) {
		put(key, value);
	}

	public Integer getInteger(String key) {
		return number(key).intValue();
	}

	/** Stored as a byte, 1 or 0, as NBT has no boolean. */
	public void setBoolean(String key, Boolean value) {
		put(key, value == null ? null : (byte) (value ? 1 : 0));
	}

	/** The sub-compound, or null when the key holds none. */
	@SuppressWarnings("unchecked")
	public NBTCompound getCompound(String key) {
		Object value = mData.get(key);
		return value instanceof Map ? new NBTCompound((Map<String, Object>) value) : null;
	}

	/** The list of compounds under the key; empty when there is none. */
	@SuppressWarnings("unchecked")
	public NBTCompoundList getCompoundList(String key) {
		Object value = mData.get(key);
		if (value instanceof List) {
			return new NBTCompoundList(key, (List<Object>) value);
		}
		return new NBTCompoundList(key, new ArrayList<>());
	}

	/** Copies every key of the other compound in, merging sub-compounds key by key. */
	public void mergeCompound(NBTCompound other) {
		merge(mData, other.getData());
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object mine = into.get(entry.getKey());
			if (mine instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) mine, (Map<String, Object>) entry.getValue());
			} else {
				into.put(entry.getKey(), NBTText.copy(entry.getValue()));
			}
		}
	}

	/** Stores the item as a compound {id, Count, tag}. */
	public void setItemStack(String key, ItemStack item) {
		put(key, NBTItem.toCompound(item));
	}

	/** The item stored under the key with setItemStack, or null. */
	@SuppressWarnings("unchecked")
	public ItemStack getItemStack(String key) {
		Object value = mData.get(key);
		return value instanceof Map ? NBTItem.fromCompound((Map<String, Object>) value) : null;
	}

	private Number number(String key) {
		Object value = mData.get(key);
		return value instanceof Number ? (Number) value : 0;
	}

	/** Sets or, for null, removes a value. */
	protected void put(String key, Object value) {
		if (value == null) {
			mData.remove(key);
		} else {
			mData.put(key, value);
		}
	}

	/** The compound as SNBT, e.g. {@code {Count:1b,id:"minecraft:stone"}}. */
	@Override
	public String toString() {
		return NBTText.write(mData);
	}
}
