// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest read from JSON: {"quest_id", "display_name", "level", "type" (MAIN, SIDE, CLASS or
 * UNLOCK), "stages": [stage, ...]}. Stages are numbered from 1.
 */
public class Quest {
	private final String mId;
	private final String mDisplayName;
	private final int mLevel;
	private final QuestType mType;
	private final List<QuestStage> mStages = new ArrayList<>();

	public Quest(JsonObject object) {
		mId = object.get("quest_id").getAsString();
		mDisplayName = object.has("display_name") ? object.get("display_name").getAsString() : mId;
		mLevel = object.has("level") ? object.get("level").getAsInt() : 1;
		mType = object.has("type") ? QuestType.valueOf(object.get("type").getAsString().toUpperCase()) : QuestType.SIDE;
		if (object.has("stages")) {
			for (JsonElement element : object.getAsJsonArray("stages")) {
				mStages.add(new QuestStage(element.getAsJsonObject()));
			}
		}
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getLevel() {
		return mLevel;
	}

	public QuestType getType() {
		return mType;
	}

	/**
	 * The stage with this number (from 1), or null.
	 */
	public QuestStage getStage(int stage) {
		return stage >= 1 && stage <= mStages.size() ? mStages.get(stage - 1) : null;
	}
}
