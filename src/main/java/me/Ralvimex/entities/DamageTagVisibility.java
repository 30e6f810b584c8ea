/*
 * Three visibility levels, each carrying a capitalized display name returned by getName.
 */
package me.Ralvimex.entities;

public enum DamageTagVisibility {

	VISIBLE("Visible"),
	OPAQUE("Opaque"),
	INVISIBLE("Invisible");

	private final String mName;

	DamageTagVisibility(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

}
