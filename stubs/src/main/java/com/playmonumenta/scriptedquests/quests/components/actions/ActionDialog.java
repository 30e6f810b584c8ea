// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogBase;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogScrollingText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * A dialog: an object whose keys are its parts, in order: "text", "raw_text",
 * "clickable_text", "scrolling_text". Any other key is an error.
 */
public class ActionDialog implements ActionBase {
	private final List<DialogBase> mDialog = new ArrayList<>();

	public ActionDialog(String npcName, String displayName, EntityType entityType, JsonElement element) throws Exception {
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
			JsonElement value = entry.getValue();
			switch (entry.getKey()) {
				case "text" -> mDialog.add(new DialogText(displayName, value, false));
				case "raw_text" -> mDialog.add(new DialogText(displayName, value, true));
				case "clickable_text" -> mDialog.add(new DialogClickableText(npcName, displayName, entityType, value));
				case "scrolling_text" -> mDialog.add(new DialogScrollingText(npcName, displayName, entityType, value));
				default -> throw new Exception("Unknown dialog key: " + entry.getKey());
			}
		}
	}

	public List<DialogBase> getDialog() {
		return mDialog;
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (DialogBase dialog : mDialog) {
			dialog.sendDialog(plugin, player, npcEntity, prereqs);
		}
	}
}
