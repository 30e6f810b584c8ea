/*
 * Replaces the loot of every generated loot table with Utils.generateLoot output, then marks the
 * matching registered chest, if any, as looted.
 */
package me.Ralvimex.items.loot;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;

public class LootListener implements Listener {

	private Core mPlugin;
	
	public LootListener(Core core) {
		mPlugin = core;
	}
	
	@EventHandler
	public void onLootGenerate(LootGenerateEvent event) {
		event.setLoot(Utils.generateLoot(event.getLootTable()));
		// A chest is found only when the context location equals a key stored by LootChestManager.
		LootChest chest = mPlugin.mLootChestManager.getLootChest(event.getLootContext().getLocation());
		
		if (chest != null)
			chest.mLooted = true;
	}
	
}
