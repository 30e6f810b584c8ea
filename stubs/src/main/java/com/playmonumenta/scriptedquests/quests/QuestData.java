// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A player's state in one quest, saved as {"quest_id", "completed", "tracked", "stage",
 * "entries": {name: value}, "stages": [stage data, ...]}. Stages are numbered from 1.
 */
public class QuestData {
	public final String mId;
	public boolean mCompleted = false;
	public boolean mTracked = false;
	private int mStage = 1;
	private final List<QuestStageData> mStages = new ArrayList<>();
	private final Map<String, Integer> mEntries = new LinkedHashMap<>();

	public QuestData(String id) {
		mId = id;
	}

	public QuestData(JsonObject object) {
		mId = object.get("quest_id").getAsString();
		mCompleted = object.has("completed") && object.get("completed").getAsBoolean();
		mTracked = object.has("tracked") && object.get("tracked").getAsBoolean();
		mStage = object.has("stage") ? object.get("stage").getAsInt() : 1;
		if (object.has("entries")) {
			for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("entries").entrySet()) {
				mEntries.put(entry.getKey(), entry.getValue().getAsInt());
			}
		}
		if (object.has("stages")) {
			for (JsonElement element : object.getAsJsonArray("stages")) {
				mStages.add(new QuestStageData(element.getAsJsonObject()));
			}
		}
	}

	public JsonObject getAsJsonObject() {
		JsonObject object = new JsonObject();
		object.addProperty("quest_id", mId);
		object.addProperty("completed", mCompleted);
		object.addProperty("tracked", mTracked);
		object.addProperty("stage", mStage);
		JsonObject entries = new JsonObject();
		for (Map.Entry<String, Integer> entry : mEntries.entrySet()) {
			entries.addProperty(entry.getKey(), entry.getValue());
		}
		object.add("entries", entries);
		JsonArray stages = new JsonArray();
		for (QuestStageData stage : mStages) {
			stages.add(stage.getAsJsonObject());
		}
		object.add("stages", stages);
		return object;
	}

	/**
	 * The current stage number.
	 */
	public int getStage() {
		return mStage;
	}

	/**
	 * Moves to the stage; the stage's objectives from the quest (when given) start at 0.
	 */
	public void setStage(int stage, Quest quest) {
		mStage = stage;
		QuestStageData data = getStageData(stage);
		QuestStage questStage = quest == null ? null : quest.getStage(stage);
		if (questStage != null) {
			for (String key : questStage.getObjectives().keySet()) {
				if (data.getObjective(key) == null) {
					data.setObjective(key, 0);
				}
			}
		}
	}

	/**
	 * The data of the stage with this number; stages not reached yet are added empty.
	 */
	public QuestStageData getStageData(int stage) {
		int number = Math.max(stage, 1);
		while (mStages.size() < number) {
			mStages.add(new QuestStageData());
		}
		return mStages.get(number - 1);
	}

	/**
	 * The data of every stage reached, first stage first.
	 */
	public List<QuestStageData> getStages() {
		return mStages;
	}

	/**
	 * A named value kept with the quest; 0 when not set.
	 */
	public int getEntry(String key) {
		return mEntries.getOrDefault(key, 0);
	}

	public void setEntry(String key, int value) {
		mEntries.put(key, value);
	}

	public void changeEntry(String key, int amount) {
		mEntries.put(key, getEntry(key) + amount);
	}
}
