/*
 * Base holder for a specialization's level, which starts at 10, and its XP, which starts at 0,
 * with an empty resource display unless a subclass overrides it.
 */
package me.Ralvimex.classes.specializations;

public class ClassSpecialization {
	protected int mLevel = 10;
	protected long mXP = 0;

	public String getResourceDisplay() {
		return "";
	}
}
