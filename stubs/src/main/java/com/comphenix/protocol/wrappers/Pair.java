// Stand-in for ProtocolLib: only what the plug-in calls.
package com.comphenix.protocol.wrappers;

import java.util.Objects;

/** Two values, e.g. an equipment slot and the item in it. */
public class Pair<A, B> {
	private final A mFirst;
	private final B mSecond;

	public Pair(A first, B second) {
		mFirst = first;
		mSecond = second;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Pair<?, ?> other && Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mFirst, mSecond);
	}

	@Override
	public String toString() {
		return "(" + mFirst + ", " + mSecond + ")";
	}
}
