// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.quests.QuestDataLink;

import java.util.HashMap;
import java.util.Map;

/**
 * The known quest data links, by quest id.
 */
public class QuestDataLinkManager {
	private final Map<String, QuestDataLink> mLinks = new HashMap<>();

	public QuestDataLink getQuestDataLink(String id) {
		return id == null ? null : mLinks.get(id);
	}
}
