// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * One answer the player may click: {"player_text", "actions", "prerequisites" (optional),
 * "marker" (optional), "click_type" (optional, 0 by default)}.
 */
public class DialogClickableTextEntry {
	private final String mPlayerText;
	private final QuestActions mActions;
	private final QuestPrerequisites mPrerequisites;
	private final String mMarker;
	public int mClickType;

	public DialogClickableTextEntry(String npcName, String displayName, EntityType entityType, JsonElement element) throws Exception {
		JsonObject object = element.getAsJsonObject();
		mPlayerText = object.get("player_text").getAsString();
		mActions = new QuestActions(npcName, displayName, entityType, 0, object.get("actions"));
		mPrerequisites = object.has("prerequisites") ? new QuestPrerequisites(object.get("prerequisites")) : null;
		mMarker = object.has("marker") ? object.get("marker").getAsString() : null;
		mClickType = object.has("click_type") ? object.get("click_type").getAsInt() : 0;
	}

	public String getPlayerText() {
		return mPlayerText;
	}

	/**
	 * Null when the answer is always offered.
	 */
	public QuestPrerequisites getPrerequisites() {
		return mPrerequisites;
	}

	/**
	 * The quest marker name this answer shows, or null.
	 */
	public String getMarker() {
		return mMarker;
	}

	/**
	 * Runs the answer's actions, as when the player clicks it.
	 */
	public void click(Plugin plugin, Player player, Entity npcEntity) {
		mActions.doActions(plugin, player, npcEntity, mPrerequisites);
	}
}
