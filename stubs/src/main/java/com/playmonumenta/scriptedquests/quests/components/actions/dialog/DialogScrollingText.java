// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Lines the NPC says one after another ("@S" is replaced by the player's name), then optional
 * actions: {"text" (string or array),
 * "actions" (optional), "marker" (optional), "click_type" (optional, 0 by default)}.
 */
public class DialogScrollingText implements DialogBase {
	private final String mDisplayName;
	private final List<String> mText = new ArrayList<>();
	private final QuestActions mActions;
	private final String mMarker;
	public int mClickType;

	public DialogScrollingText(String npcName, String displayName, EntityType entityType, JsonElement element) throws Exception {
		JsonObject object = element.getAsJsonObject();
		mDisplayName = displayName;
		JsonElement text = object.get("text");
		if (text.isJsonArray()) {
			for (JsonElement line : text.getAsJsonArray()) {
				mText.add(line.getAsString());
			}
		} else {
			mText.add(text.getAsString());
		}
		mActions = object.has("actions") ? new QuestActions(npcName, displayName, entityType, 0, object.get("actions")) : null;
		mMarker = object.has("marker") ? object.get("marker").getAsString() : null;
		mClickType = object.has("click_type") ? object.get("click_type").getAsInt() : 0;
	}

	/**
	 * The quest marker name this text shows, or null.
	 */
	public String getMarker() {
		return mMarker;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (String line : mText) {
			MessagingUtils.sendNPCMessage(player, mDisplayName, line.replace("@S", player.getName()));
		}
		if (mActions != null) {
			mActions.doActions(plugin, player, npcEntity, prereqs);
		}
	}
}
