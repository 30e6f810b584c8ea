// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonObject;

/**
 * One objective of a quest stage: {"id", "description", "max" (1 by default), "visible" (true
 * by default), "display_number" (true by default)}.
 */
public class QuestObjective {
	private final String mId;
	private final String mDescription;
	private final int mObjectiveMax;
	private final boolean mVisible;
	private final boolean mDisplayNumber;

	public QuestObjective(JsonObject object) {
		mId = object.get("id").getAsString();
		mDescription = object.has("description") ? object.get("description").getAsString() : mId;
		mObjectiveMax = object.has("max") ? object.get("max").getAsInt() : 1;
		mVisible = !object.has("visible") || object.get("visible").getAsBoolean();
		mDisplayNumber = !object.has("display_number") || object.get("display_number").getAsBoolean();
	}

	public String getId() {
		return mId;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getObjectiveMax() {
		return mObjectiveMax;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public boolean shouldDisplayNumber() {
		return mDisplayNumber;
	}
}
