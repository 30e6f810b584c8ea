// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Conditions and the actions they allow, read from a JSON object: "prerequisites" (optional,
 * see QuestPrerequisites), "actions" (see QuestActions) and "delay_actions_by_ticks" (optional).
 */
public class QuestComponent {
	private final QuestPrerequisites mPrerequisites;
	private final QuestActions mActions;
	private final List<ActionQuest> mQuestActions = new ArrayList<>();

	public QuestComponent(String npcName, String displayName, EntityType entityType, JsonElement element) throws Exception {
		if (element == null || !element.isJsonObject()) {
			throw new Exception("A quest component must be an object: " + element);
		}
		JsonObject object = element.getAsJsonObject();
		mPrerequisites = new QuestPrerequisites(object.get("prerequisites"));
		int delay = object.has("delay_actions_by_ticks") ? object.get("delay_actions_by_ticks").getAsInt() : 0;
		if (!object.has("actions")) {
			throw new Exception("A quest component needs \"actions\": " + element);
		}
		mActions = new QuestActions(npcName, displayName, entityType, delay, object.get("actions"));
		for (ActionBase action : mActions.getActionBases()) {
			if (action instanceof ActionQuest quest) {
				quest.setComponentPrerequisites(mPrerequisites);
				mQuestActions.add(quest);
			}
		}
	}

	/**
	 * Never null: a component without prerequisites has ones that always hold.
	 */
	public QuestPrerequisites getPrerequisites() {
		return mPrerequisites;
	}

	public QuestActions getActions() {
		return mActions;
	}

	/**
	 * The quest accept, progress and complete actions among the actions.
	 */
	public List<ActionQuest> getQuestActions() {
		return mQuestActions;
	}

	/**
	 * Runs the actions when the prerequisites hold; true if they did.
	 */
	public boolean doActionsIfPrereqsMet(Plugin plugin, Player player, Entity npcEntity) {
		if (!mPrerequisites.prerequisiteMet(player, npcEntity)) {
			return false;
		}
		mActions.doActions(plugin, player, npcEntity, mPrerequisites);
		return true;
	}
}
