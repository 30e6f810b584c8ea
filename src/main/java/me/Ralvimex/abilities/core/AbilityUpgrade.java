/*
 * Describes one ability upgrade with an id, name, description and point cost, plus an active flag
 * that starts false and is its only mutable field.
 */
package me.Ralvimex.abilities.core;

public class AbilityUpgrade {
	
	private final String mId;
	private final String mDescription;
	private final int mPoints;
	private final String mName;
	private boolean mActive;

	public AbilityUpgrade(String id, String name, String description, int points) {
		mId = id;
		mName = name;
		mDescription = description;
		mPoints = points;
		mActive = false;
	}
	
	/**
	 * Uses the name as the id too; for example, the name "Upgrade" gives the id "Upgrade".
	 */
	public AbilityUpgrade(String name, String description, int points) {
		this(name, name, description, points);
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getRequiredPoints() {
		return mPoints;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public boolean isActive() {
		return mActive;
	}

}
