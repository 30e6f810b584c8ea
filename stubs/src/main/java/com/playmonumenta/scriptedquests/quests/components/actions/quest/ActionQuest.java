// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * An action on one of the player's quests: a quest id, or an object {"quest_id",
 * "prerequisites" (optional)} and, for some actions, more keys.
 */
public abstract class ActionQuest implements ActionBase {
	protected final String mQuestId;
	protected final JsonObject mObject;
	private final QuestPrerequisites mPrerequisites;
	private QuestPrerequisites mComponentPrerequisites = null;

	protected ActionQuest(JsonElement element) throws Exception {
		if (element.isJsonObject()) {
			mObject = element.getAsJsonObject();
			mQuestId = mObject.get("quest_id").getAsString();
			mPrerequisites = mObject.has("prerequisites") ? new QuestPrerequisites(mObject.get("prerequisites")) : null;
		} else {
			mObject = new JsonObject();
			mQuestId = element.getAsString();
			mPrerequisites = null;
		}
	}

	public String getQuestId() {
		return mQuestId;
	}

	public void setComponentPrerequisites(QuestPrerequisites prerequisites) {
		mComponentPrerequisites = prerequisites;
	}

	/**
	 * The component's conditions and the action's own together, or null when there are none.
	 */
	public QuestPrerequisites getMergedPrerequisites() {
		return QuestPrerequisites.merge(mComponentPrerequisites, mPrerequisites);
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		if (mPrerequisites != null && !mPrerequisites.prerequisiteMet(player, npcEntity)) {
			return;
		}
		apply(plugin, player, plugin.mQuestManager.getQuestData(player, mQuestId));
	}

	/**
	 * Changes the player's data of the quest (null when the player does not have the quest).
	 */
	protected abstract void apply(Plugin plugin, Player player, QuestData data);
}
