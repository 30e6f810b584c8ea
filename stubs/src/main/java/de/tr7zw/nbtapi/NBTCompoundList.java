// Stand-in for NBT-API: only what the plug-in calls.
package de.tr7zw.nbtapi;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

/** A list tag whose elements are compounds; its elements are views into the list. */
public class NBTCompoundList extends AbstractList<NBTListCompound> {
	/**
	 * Read-only: add throws, unlike NBT-API's lists.
	 */
	private final String mKey;
	private final List<Object> mList;

	NBTCompoundList(String key, List<Object> list) {
		mKey = key;
		mList = list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public NBTListCompound get(int index) {
		Object value = mList.get(index);
		if (!(value instanceof Map)) {
			throw new IllegalStateException("Element " + index + " of " + mKey + " is not a compound");
		}
		return new NBTListCompound((Map<String, Object>) value);
	}

	@Override
	public int size() {
		return mList.size();
	}
}
