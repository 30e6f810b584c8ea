// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stage of a quest: {"objectives": [objective, ...]}.
 */
public class QuestStage {
	private final Map<String, QuestObjective> mObjectives = new LinkedHashMap<>();

	public QuestStage(JsonObject object) {
		if (object.has("objectives")) {
			for (JsonElement element : object.getAsJsonArray("objectives")) {
				QuestObjective objective = new QuestObjective(element.getAsJsonObject());
				mObjectives.put(objective.getId(), objective);
			}
		}
	}

	public QuestObjective getObjective(String id) {
		return mObjectives.get(id);
	}

	public Map<String, QuestObjective> getObjectives() {
		return mObjectives;
	}
}
