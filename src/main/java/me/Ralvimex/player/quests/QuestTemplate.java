/*
 * Sidebar template that shows the player's tracked quest: a title, then the quest name, a level
 * and type line and the current stage's objectives. Score values act as line positions counting
 * down from 16, so higher scores appear higher on the sidebar. canApply decides whether the
 * template may be used, and apply redraws the lines each time the scoreboard updates.
 */
package me.Ralvimex.player.quests;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.QuestObjective;
import com.playmonumenta.scriptedquests.quests.QuestStage;
import com.playmonumenta.scriptedquests.quests.QuestStageData;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class QuestTemplate extends SidebarTemplate {

	public QuestTemplate() {
		super();
		// The id "quests" identifies this template on the player's scoreboard.
		mId = "quests";
	}

	@Override
	public void apply(PlayerScoreboard scoreboard) {
		Objective objective = scoreboard.mSidebar;
		objective.setDisplayName(Utils.getColor("#fc9d03") + ChatColor.BOLD + "Tracked Quest");

		// Reset scores
		Player player = scoreboard.mPlayer;
		// Clears any score from 0 to 16 left behind by an earlier draw, so lines from a previous
		// quest or template do not stay on the sidebar.
		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(objective, i)) {
				scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(objective, i));
			}
		}

		PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final QuestData trackedQuest = data.getTrackedQuest();

		int score = 16;
		if (trackedQuest != null) {
			// A tracked quest that has since been completed is untracked and the template removed;
			// updateScoreboard then redraws without this template, and this draw stops here.
			if (trackedQuest.mCompleted) {
				trackedQuest.mTracked = false;
				scoreboard.mTemplate = null;
				scoreboard.updateScoreboard();
				return;
			}

			Quest quest = Plugin.getInstance().mQuestManager.getQuest(trackedQuest.mId);
			if (quest != null) {
				String name = quest.getDisplayName();

				String nameLine = ChatColor.GOLD + "Quest: " + ChatColor.YELLOW + ChatColor.BOLD + name;
				Utils.replaceScore(objective, score, nameLine);

				String levelLine;
				if (trackedQuest.mCompleted) {
					levelLine = "[" + ChatColor.YELLOW + "Lv. " + quest.getLevel() + ", " + ChatColor.GREEN + "Completed" + ChatColor.GOLD + "]";
				} else {
					levelLine = "[" + ChatColor.YELLOW + "Lv. " + quest.getLevel() + ", " + quest.getType().getName() + ChatColor.GOLD + "]";
				}
				Utils.replaceScore(objective, score - 1, ChatColor.GOLD + "         " + levelLine);
				Utils.replaceScore(objective, score - 2, "" + ChatColor.DARK_GRAY);

				score -= 2;

				// Both the stage definition and its saved progress come from the quest's current
				// stage number.
				QuestStage stage = quest.getStage(trackedQuest.getStage());
				QuestStageData stageData = trackedQuest.getStageData(trackedQuest.getStage());
				for (String key : stageData.getObjectiveSet()) {
					QuestObjective questObjective = stage.getObjective(key);
					Integer value = stageData.getObjective(key);

					if (value == null) {
						continue;
					}

					String line = ChatColor.GOLD + " - " + ChatColor.YELLOW + questObjective.getDescription();
					if (questObjective.shouldDisplayNumber()) {
						line += ": " + value + "/" + questObjective.getObjectiveMax();
					}
					if (value >= questObjective.getObjectiveMax()) {
						line += " ✔";
					}
					// Lines over 25 characters are split into pieces of width 22, each written to
					// the next lower score and stopping once the score would drop below 0.
					if (line.length() > 25) {
						for (String str : Utils.getSplitLore(line, 22)) {
							if (score >= 0) {
								Utils.replaceScore(objective, score, ChatColor.YELLOW + str);
								score -= 1;
							} else {
								break;
							}
						}
					} else {
						Utils.replaceScore(objective, score, ChatColor.YELLOW + line);
						score -= 1;
					}
				}
			} else {
				// A quest id that matches no loaded quest gets a three-line error message instead.
				Utils.replaceScore(objective, score, ChatColor.RED + "This Quest Data does not have");
				Utils.replaceScore(objective, score - 1, ChatColor.RED + "a Quest Link. Please report");
				Utils.replaceScore(objective, score - 2, ChatColor.RED + "this!");
			}
		}
	}

	@Override
	public String canApply(Core plugin, Player player) {
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		for (QuestData quest : data.getQuestDataList()) {
			if (quest.mTracked) {
				return null;
			}
		}
		return "You do not have a quest being tracked right now!";
	}
}
