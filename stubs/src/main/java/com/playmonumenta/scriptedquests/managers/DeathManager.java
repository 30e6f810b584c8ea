// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * The quest components run when a player dies.
 */
public class DeathManager {
	private final List<QuestComponent> mComponents = new ArrayList<>();

	public void runDeaths(Plugin plugin, Player player) {
		for (QuestComponent component : mComponents) {
			component.doActionsIfPrereqsMet(plugin, player, null);
		}
	}
}
