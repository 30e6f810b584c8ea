// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

/** One entry of an entity's synced data: its index, serializer and value. */
public class WrappedWatchableObject {
	private final WrappedDataWatcher.WrappedDataWatcherObject mWatcherObject;
	private Object mValue;

	public WrappedWatchableObject(WrappedDataWatcher.WrappedDataWatcherObject watcherObject, Object value) {
		mWatcherObject = watcherObject;
		mValue = value;
	}

	public WrappedDataWatcher.WrappedDataWatcherObject getWatcherObject() {
		return mWatcherObject;
	}

	public int getIndex() {
		return mWatcherObject.getIndex();
	}

	public Object getValue() {
		return mValue;
	}

	public void setValue(Object value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return getIndex() + "=" + mValue;
	}
}
