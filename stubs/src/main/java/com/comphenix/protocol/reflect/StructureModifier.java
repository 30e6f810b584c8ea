// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.reflect;

import java.util.List;
import java.util.function.Supplier;

/**
 * The fields of one type in a packet, by index. Writing past the end adds fields; reading a field
 * never written gives the type's default (0, false or null).
 */
public class StructureModifier<T> {
	private final List<Object> mValues;
	private final Supplier<Object> mDefault;
	private final Runnable mWriteDefaults;

	public StructureModifier(List<Object> values, Supplier<Object> defaultValue, Runnable writeDefaults) {
		mValues = values;
		mDefault = defaultValue;
		mWriteDefaults = writeDefaults;
	}

	@SuppressWarnings("unchecked")
	public T read(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("Field index " + index);
		}
		// Past the end gives the default here; ProtocolLib throws.
		if (index >= mValues.size() || mValues.get(index) == null) {
			return (T) mDefault.get();
		}
		return (T) mValues.get(index);
	}

	public StructureModifier<T> write(int index, T value) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("Field index " + index);
		}
		// Grows the list instead of throwing, as ProtocolLib does.
		while (mValues.size() <= index) {
			mValues.add(mDefault.get());
		}
		mValues.set(index, value);
		return this;
	}

	/** Replaces the unset (null) fields with their defaults. */
	public StructureModifier<T> writeDefaults() {
		if (mWriteDefaults != null) {
			mWriteDefaults.run();
		} else {
			for (int i = 0; i < mValues.size(); i++) {
				if (mValues.get(i) == null) {
					mValues.set(i, mDefault.get());
				}
			}
		}
		return this;
	}
}
