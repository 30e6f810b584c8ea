// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Lines the NPC says (or, raw, lines sent as they are): a string or an array of strings. "@S" in
 * a line is replaced by the player's name.
 */
public class DialogText implements DialogBase {
	private final String mDisplayName;
	private final boolean mRaw;
	private final List<String> mText = new ArrayList<>();

	public DialogText(String displayName, JsonElement element, boolean raw) {
		mDisplayName = displayName;
		mRaw = raw;
		if (element.isJsonArray()) {
			for (JsonElement line : element.getAsJsonArray()) {
				mText.add(line.getAsString());
			}
		} else {
			mText.add(element.getAsString());
		}
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (String line : mText) {
			if (mRaw) {
				MessagingUtils.sendRawMessage(player, line.replace("@S", player.getName()));
			} else {
				MessagingUtils.sendNPCMessage(player, mDisplayName, line.replace("@S", player.getName()));
			}
		}
	}
}
