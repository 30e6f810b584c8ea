/*
 * Loads every .yml file under the plugin's lootchests folder, searching subfolders recursively,
 * into LootChests objects. It also keeps a location-to-chest map that LootListener queries. A
 * reload cancels the timers of every group already loaded before the list is rebuilt.
 */
package me.Ralvimex.items.loot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LootChestManager {

	private List<LootChests> mChests = new ArrayList<>();
	/**
	 * Filled with put, so a chest whose location repeats in a later file replaces the earlier
	 * entry.
	 */
	private Map<Location, LootChest> mChestMap = new HashMap<>();
	private Core mPlugin;
	
	public LootChestManager(Core plugin) {
		mPlugin = plugin;
	}
	
	public List<LootChests> getLootChests() {
		return mChests;
	}
	
	public LootChest getLootChest(Location loc) {
		return mChestMap.get(loc);
	}
	
	public void loadLootChests() {
		for (LootChests chests : mChests) {
			for (LootChestGroup group : chests.mGroups)
				group.cancel();
		}
		
		mChests.clear();
		
		// The folder is created when absent, so a first start finds it empty and loads nothing.
		File folderf = new File(this.mPlugin.getDataFolder() + File.separator + "lootchests");
		
		if (!folderf.exists())
			folderf.mkdirs();
		
		File[] directories = folderf.listFiles();
		
		for (File f : directories)
			loadChestFiles(f);
		
	}
	
	private void loadChestFiles(File f) {
		
		if (f.isDirectory()) {
			for (File fs : f.listFiles())
				loadChestFiles(fs);
		} else {
			// The suffix check ignores case, so ".YML" files load too; all other files are
			// skipped.
			if (f.getName().toLowerCase().endsWith(".yml")) {
				FileConfiguration lootchestfile = YamlConfiguration.loadConfiguration(f);
				LootChests LOOTCHESTS = new LootChests(mPlugin, lootchestfile.getString("id"), lootchestfile.getList("chests"));
				for (LootChestGroup group : LOOTCHESTS.mGroups) {
					for (LootChest chest : group.getLootChests()) {
						mChestMap.put(chest.mLoc, chest);
					}
				}
				mChests.add(LOOTCHESTS);
			}
		}
		
	}
	
}
