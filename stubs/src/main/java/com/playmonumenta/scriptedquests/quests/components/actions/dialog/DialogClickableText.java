// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Answers the player may click: an array of entries (or one). Sending lists the answers whose
 * prerequisites hold as "[n] text" and offers them to the player through the NPC manager.
 */
public class DialogClickableText implements DialogBase {
	private final List<DialogClickableTextEntry> mEntries = new ArrayList<>();

	public DialogClickableText(String npcName, String displayName, EntityType entityType, JsonElement element) throws Exception {
		if (element.isJsonArray()) {
			for (JsonElement entry : element.getAsJsonArray()) {
				mEntries.add(new DialogClickableTextEntry(npcName, displayName, entityType, entry));
			}
		} else {
			mEntries.add(new DialogClickableTextEntry(npcName, displayName, entityType, element));
		}
	}

	public List<DialogClickableTextEntry> getEntries() {
		return mEntries;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		List<DialogClickableTextEntry> offered = new ArrayList<>();
		for (DialogClickableTextEntry entry : mEntries) {
			if (entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, npcEntity)) {
				offered.add(entry);
				MessagingUtils.sendClickableMessage(player, offered.size(), entry.getPlayerText());
			}
		}
		plugin.mNpcManager.offerChoices(player, npcEntity, offered);
	}
}
