// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Sets the player's scores on the main scoreboard: objective to value. Missing objectives are
 * made.
 */
public class ActionSetScores implements ActionBase {
	private final Map<String, Integer> mScores = new LinkedHashMap<>();

	public ActionSetScores(JsonObject scores) {
		for (Map.Entry<String, JsonElement> entry : scores.entrySet()) {
			mScores.put(entry.getKey(), entry.getValue().getAsInt());
		}
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
		for (Map.Entry<String, Integer> entry : mScores.entrySet()) {
			Objective objective = scoreboard.getObjective(entry.getKey());
			if (objective == null) {
				objective = scoreboard.registerNewObjective(entry.getKey(), "dummy");
			}
			objective.getScore(player.getName()).setScore(entry.getValue());
		}
	}
}
