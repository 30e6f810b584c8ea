// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A player's progress in one stage of a quest: a value per objective.
 */
public class QuestStageData {
	private final Map<String, Integer> mObjectives = new LinkedHashMap<>();

	public QuestStageData() {
	}

	public QuestStageData(JsonObject object) {
		if (object.has("objectives")) {
			for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("objectives").entrySet()) {
				mObjectives.put(entry.getKey(), entry.getValue().getAsInt());
			}
		}
	}

	public Set<String> getObjectiveSet() {
		return mObjectives.keySet();
	}

	/**
	 * The objective's value, or null when the stage has no such objective.
	 */
	public Integer getObjective(String key) {
		return mObjectives.get(key);
	}

	public void setObjective(String key, int value) {
		mObjectives.put(key, value);
	}

	public JsonObject getAsJsonObject() {
		JsonObject objectives = new JsonObject();
		for (Map.Entry<String, Integer> entry : mObjectives.entrySet()) {
			objectives.addProperty(entry.getKey(), entry.getValue());
		}
		JsonObject object = new JsonObject();
		object.add("objectives", objectives);
		return object;
	}
}
