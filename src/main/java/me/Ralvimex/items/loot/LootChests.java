/*
 * Holds a file's id and one LootChestGroup per entry in its chests list; building each group
 * starts its timers at once.
 */
package me.Ralvimex.items.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;

public class LootChests {
	
	public final String mId;
	
	public List<LootChestGroup> mGroups;
	
	public LootChests(Core plugin, String id, List<Object> chests) {
		mId = id;
		
		mGroups = new ArrayList<>();
		for (Object chest : chests)
			mGroups.add(new LootChestGroup(plugin, (Map<String, Object>) chest));
	}
	
}
