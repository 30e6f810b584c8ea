// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * One action of a quest component.
 */
public interface ActionBase {
	/**
	 * Does the action for the player; npcEntity is the NPC spoken to (or null) and prereqs the
	 * conditions of the component it belongs to (or null).
	 */
	void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs);
}
