// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionCommand;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionDialog;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionSetScores;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestAccept;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestComplete;
import com.playmonumenta.scriptedquests.quests.components.actions.quest.ActionQuestProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Actions read from JSON: an array of objects (or one object), each key one action, run in
 * order. Keys: "command" (string), "dialog" (object, see ActionDialog), "set_scores" (object),
 * "quest_accept", "quest_progress", "quest_complete" (quest id or object, see ActionQuest).
 * Any other key is an error.
 */
public class QuestActions {
	private final List<ActionBase> mActions = new ArrayList<>();
	private final int mDelayTicks;

	public QuestActions(String npcName, String displayName, EntityType entityType, int delayTicks, JsonElement element) throws Exception {
		mDelayTicks = delayTicks;
		if (element == null || element.isJsonNull()) {
			return;
		}
		JsonArray array;
		if (element.isJsonArray()) {
			array = element.getAsJsonArray();
		} else {
			array = new JsonArray();
			array.add(element);
		}
		for (JsonElement entry : array) {
			if (!entry.isJsonObject()) {
				throw new Exception("An action must be an object: " + entry);
			}
			for (Map.Entry<String, JsonElement> action : entry.getAsJsonObject().entrySet()) {
				mActions.add(parse(npcName, displayName, entityType, action.getKey(), action.getValue()));
			}
		}
	}

	private static ActionBase parse(String npcName, String displayName, EntityType entityType, String key, JsonElement value) throws Exception {
		switch (key) {
			case "command":
				return new ActionCommand(value.getAsString());
			case "dialog":
				return new ActionDialog(npcName, displayName, entityType, value);
			case "set_scores":
				return new ActionSetScores(value.getAsJsonObject());
			case "quest_accept":
				return new ActionQuestAccept(value);
			case "quest_progress":
				return new ActionQuestProgress(value);
			case "quest_complete":
				return new ActionQuestComplete(value);
			default:
				throw new Exception("Unknown actions key: " + key);
		}
	}

	public List<ActionBase> getActionBases() {
		return mActions;
	}

	/**
	 * Runs the actions for the player, after the delay when there is one.
	 */
	public void doActions(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		if (mDelayTicks > 0) {
			Bukkit.getScheduler().runTaskLater(plugin, () -> runAll(plugin, player, npcEntity, prereqs), mDelayTicks);
		} else {
			runAll(plugin, player, npcEntity, prereqs);
		}
	}

	/**
	 * Runs the actions for this one player, as seen from the location.
	 */
	public void doActionsClientside(Player player, Location loc, Entity npcEntity) {
		doActions(Plugin.getInstance(), player, npcEntity, null);
	}

	private void runAll(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (ActionBase action : mActions) {
			action.doAction(plugin, player, npcEntity, prereqs);
		}
	}
}
