// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

/**
 * The kind of a quest, with the name shown for it.
 */
public enum QuestType {
	MAIN("Main Quest"),
	SIDE("Side Quest"),
	CLASS("Class Quest"),
	UNLOCK("Unlock Quest");

	private final String mName;

	QuestType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
