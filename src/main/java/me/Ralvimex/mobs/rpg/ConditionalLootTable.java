/*
 * Pairs a loot table with the quest prerequisites a player must meet for it to drop.
 */
package me.Ralvimex.mobs.rpg;

import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.loot.LootTable;

public class ConditionalLootTable
{
	public final QuestPrerequisites mPrerequisites;
	public final LootTable mLootTable;

	public ConditionalLootTable(QuestPrerequisites prerequisites, LootTable lootTable)
	{
		mPrerequisites = prerequisites;
		mLootTable = lootTable;
	}

	/**
	 * Unlike RPGNPC.canSee, a null prerequisite set means the table never drops.
	 */
	public boolean canDrop(Player player, Entity source)
	{
		return mPrerequisites != null && mPrerequisites.prerequisiteMet(player, source);
	}
}
