// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.quest;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;

import org.bukkit.entity.Player;

/**
 * Gives the player the quest at its first stage, unless the player has it already.
 */
public class ActionQuestAccept extends ActionQuest {
	public ActionQuestAccept(JsonElement element) throws Exception {
		super(element);
	}

	@Override
	protected void apply(Plugin plugin, Player player, QuestData data) {
		if (data != null) {
			return;
		}
		data = new QuestData(mQuestId);
		data.setStage(1, plugin.mQuestManager.getQuest(mQuestId));
		plugin.mQuestManager.getQuestDataList(player).add(data);
	}
}
