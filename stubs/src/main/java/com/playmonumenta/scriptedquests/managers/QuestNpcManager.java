// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableTextEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * The NPCs players talk to, by name (ignoring case) and entity type, and the answers each player
 * was last offered.
 */
public class QuestNpcManager {
	private final Map<String, QuestNpc> mNpcs = new HashMap<>();
	private final Map<UUID, List<DialogClickableTextEntry>> mChoices = new HashMap<>();
	private final Map<UUID, Entity> mChoiceNpcs = new HashMap<>();

	private static String key(String name, EntityType type) {
		return name.toLowerCase() + "/" + type;
	}

	public void addNpc(QuestNpc npc) {
		mNpcs.put(key(npc.getNpcName(), npc.getEntityType()), npc);
	}

	public void clear() {
		mNpcs.clear();
	}

	/**
	 * The NPC of this name and type, or null.
	 */
	public QuestNpc getInteractNPC(String npcName, EntityType type) {
		return npcName == null ? null : mNpcs.get(key(npcName, type));
	}

	/**
	 * The player talks to the NPC: unless forced, nothing happens when the player may not see
	 * it; otherwise every component whose prerequisites hold runs. True if any ran.
	 */
	public boolean interactEvent(Plugin plugin, Player player, String npcName, EntityType type, Entity npcEntity, QuestNpc npc, boolean force) {
		if (npc == null) {
			npc = getInteractNPC(npcName, type);
			if (npc == null) {
				return false;
			}
		}
		if (!force && npc.getVisbilityPrerequisites() != null && !npc.getVisbilityPrerequisites().prerequisiteMet(player, npcEntity)) {
			return false;
		}
		boolean ran = false;
		for (QuestComponent component : npc.getComponents()) {
			ran |= component.doActionsIfPrereqsMet(plugin, player, npcEntity);
		}
		return ran;
	}

	/**
	 * Remembers the answers just shown to the player, replacing earlier ones.
	 */
	public void offerChoices(Player player, Entity npcEntity, List<DialogClickableTextEntry> entries) {
		mChoices.put(player.getUniqueId(), new ArrayList<>(entries));
		if (npcEntity != null) {
			mChoiceNpcs.put(player.getUniqueId(), npcEntity);
		} else {
			mChoiceNpcs.remove(player.getUniqueId());
		}
	}

	/**
	 * The player clicks answer number index (from 1) of those last offered; the offer ends.
	 * False when there is no such answer.
	 */
	public boolean clickChoice(Plugin plugin, Player player, int index) {
		List<DialogClickableTextEntry> entries = mChoices.get(player.getUniqueId());
		if (entries == null || index < 1 || index > entries.size()) {
			return false;
		}
		mChoices.remove(player.getUniqueId());
		entries.get(index - 1).click(plugin, player, mChoiceNpcs.remove(player.getUniqueId()));
		return true;
	}
}
