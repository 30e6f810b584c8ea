// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * One part of a dialog.
 */
public interface DialogBase {
	void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs);
}
