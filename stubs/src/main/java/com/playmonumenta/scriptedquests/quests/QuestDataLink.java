// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonObject;

/**
 * How a quest's data is shown: {"quest_id", "visible" (true by default)}.
 */
public class QuestDataLink {
	public final String mId;
	public boolean mVisible;

	public QuestDataLink(JsonObject object) {
		mId = object.get("quest_id").getAsString();
		mVisible = !object.has("visible") || object.get("visible").getAsBoolean();
	}
}
