/*
 * ArrayList whose get returns a fixed fallback for any index at or past the end; negative indices
 * still throw.
 */
package me.Ralvimex.abilities.core.refactor;

import java.util.ArrayList;

public class FallbackArrayList<E> extends ArrayList<E> {

	private final E fallbackElement;
	
	public FallbackArrayList(E fallback) {
		fallbackElement = fallback;
	}
	
	public E get(int index) {
		if (index >= size()) {
			return fallbackElement;
		}
		
		return super.get(index);
	}
	
}
