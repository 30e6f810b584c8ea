// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.quest;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.QuestObjective;
import com.playmonumenta.scriptedquests.quests.QuestStage;
import com.playmonumenta.scriptedquests.quests.QuestStageData;

import org.bukkit.entity.Player;

/**
 * Moves an open quest on. With "objective" (and "amount", 1 by default) it adds to that
 * objective of the current stage, up to the objective's maximum when the quest is known;
 * otherwise it moves the quest to its next stage.
 */
public class ActionQuestProgress extends ActionQuest {
	public ActionQuestProgress(JsonElement element) throws Exception {
		super(element);
	}

	@Override
	protected void apply(Plugin plugin, Player player, QuestData data) {
		if (data == null || data.mCompleted) {
			return;
		}
		Quest quest = plugin.mQuestManager.getQuest(mQuestId);
		if (mObject.has("objective")) {
			String key = mObject.get("objective").getAsString();
			int amount = mObject.has("amount") ? mObject.get("amount").getAsInt() : 1;
			QuestStageData stageData = data.getStageData(data.getStage());
			Integer value = stageData.getObjective(key);
			int next = (value == null ? 0 : value) + amount;
			QuestStage stage = quest == null ? null : quest.getStage(data.getStage());
			QuestObjective objective = stage == null ? null : stage.getObjective(key);
			if (objective != null) {
				next = Math.min(next, objective.getObjectiveMax());
			}
			stageData.setObjective(key, next);
		} else {
			data.setStage(data.getStage() + 1, quest);
		}
	}
}
