// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.quest;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;

import org.bukkit.entity.Player;

/**
 * Marks the player's quest completed.
 */
public class ActionQuestComplete extends ActionQuest {
	public ActionQuestComplete(JsonElement element) throws Exception {
		super(element);
	}

	@Override
	protected void apply(Plugin plugin, Player player, QuestData data) {
		if (data != null) {
			data.mCompleted = true;
		}
	}
}
