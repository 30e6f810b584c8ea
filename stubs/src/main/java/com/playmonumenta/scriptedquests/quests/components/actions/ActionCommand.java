// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components.actions;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Runs a command as the console. "@S" is replaced by the player's name, "@U" by the player's
 * UUID and "@N" by the NPC entity's UUID.
 */
public class ActionCommand implements ActionBase {
	private final String mCommand;

	public ActionCommand(String command) {
		mCommand = command.startsWith("/") ? command.substring(1) : command;
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		String command = mCommand.replace("@S", player.getName()).replace("@U", player.getUniqueId().toString());
		if (npcEntity != null) {
			command = command.replace("@N", npcEntity.getUniqueId().toString());
		}
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
	}
}
