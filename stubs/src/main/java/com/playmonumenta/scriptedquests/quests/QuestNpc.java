// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;

/**
 * An NPC players talk to, read from JSON: {"npc" (name), "display_name" (optional),
 * "entity_type" (VILLAGER by default), "quest_components": [component, ...],
 * "visibility_prerequisites" (optional)}.
 */
public class QuestNpc {
	private final String mNpcName;
	private final String mDisplayName;
	private final EntityType mEntityType;
	private final List<QuestComponent> mComponents = new ArrayList<>();
	private final QuestPrerequisites mVisibilityPrerequisites;

	public QuestNpc(JsonObject object) throws Exception {
		mNpcName = object.get("npc").getAsString();
		mDisplayName = object.has("display_name") ? object.get("display_name").getAsString() : mNpcName;
		mEntityType = object.has("entity_type") ? EntityType.valueOf(object.get("entity_type").getAsString().toUpperCase()) : EntityType.VILLAGER;
		if (object.has("quest_components")) {
			for (JsonElement element : object.getAsJsonArray("quest_components")) {
				mComponents.add(new QuestComponent(mNpcName, mDisplayName, mEntityType, element));
			}
		}
		mVisibilityPrerequisites = object.has("visibility_prerequisites") ? new QuestPrerequisites(object.get("visibility_prerequisites")) : null;
	}

	public String getNpcName() {
		return mNpcName;
	}

	public EntityType getEntityType() {
		return mEntityType;
	}

	public List<QuestComponent> getComponents() {
		return mComponents;
	}

	/**
	 * The conditions for seeing the NPC, or null when it is always seen.
	 */
	public QuestPrerequisites getVisbilityPrerequisites() {
		return mVisibilityPrerequisites;
	}
}
