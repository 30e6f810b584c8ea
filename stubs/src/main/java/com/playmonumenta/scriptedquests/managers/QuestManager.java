// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * The known quests, and where each player's quest data lives: in this manager unless a source
 * was set (the server's own player data, for example).
 */
public class QuestManager {
	private final Map<String, Quest> mQuests = new HashMap<>();
	private final Map<UUID, List<QuestData>> mQuestData = new HashMap<>();
	private Function<Player, List<QuestData>> mQuestDataSource = null;

	public void addQuest(Quest quest) {
		mQuests.put(quest.getId(), quest);
	}

	public void clear() {
		mQuests.clear();
	}

	/**
	 * The quest with this id, or null.
	 */
	public Quest getQuest(String id) {
		return id == null ? null : mQuests.get(id);
	}

	/**
	 * Makes quest prerequisites and actions read and change the lists this gives.
	 */
	public void setQuestDataSource(Function<Player, List<QuestData>> source) {
		mQuestDataSource = source;
	}

	/**
	 * The player's quest data, which actions change in place: the source's list, or this
	 * manager's when there is no source or it has none (null) for the player.
	 */
	public List<QuestData> getQuestDataList(Player player) {
		List<QuestData> list = mQuestDataSource == null ? null : mQuestDataSource.apply(player);
		if (list != null) {
			return list;
		}
		return mQuestData.computeIfAbsent(player.getUniqueId(), uuid -> new ArrayList<>());
	}

	/**
	 * The player's data of the quest, or null when the player does not have it.
	 */
	public QuestData getQuestData(Player player, String id) {
		for (QuestData data : getQuestDataList(player)) {
			if (data.mId.equals(id)) {
				return data;
			}
		}
		return null;
	}
}
