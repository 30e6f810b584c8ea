/*
 * Builds one set of chests that share a loot table from a config map, and drives their refills
 * with scheduler tasks. The constructor reads the "loottable", "world" and "locs" entries, then
 * calls run. run schedules a one-off refill 40 ticks later and a timer every 20 ticks that draws
 * particles over each chest and refills every loaded chest on each 60th run. cancel stops only the
 * repeating timer.
 */
package me.Ralvimex.items.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.loot.LootTable;
import org.bukkit.scheduler.BukkitRunnable;

public class LootChestGroup {

	private final Core mPlugin;
	private List<LootChest> mLootChests = new ArrayList<>();
	private BukkitRunnable mRunnable;
	
	public final LootTable mLoottable;
	public World mWorld;
	
	public LootChestGroup(Core plugin, Map<String, Object> chest) {
		mPlugin = plugin;
		
		String loottablename = (String) chest.get("loottable");
		// The key must be written as "namespace:key"; only the first two colon-separated parts are
		// used.
		String namespace[] = loottablename.split(":");
		mLoottable = Bukkit.getLootTable(new NamespacedKey(namespace[0], namespace[1]));

		// With an unknown table the group keeps an empty chest list and starts no timer, so it
		// shows and refills nothing.
		if (mLoottable == null) {
			plugin.getLogger().log(Level.WARNING, "LootTable not found. Namespace: " + loottablename);
			return;
		}
		
		mWorld = Bukkit.getWorld((String) chest.get("world"));
		mLootChests = new ArrayList<>();
		
		List<String> locations = (List<String>) chest.get("locs");
		for (String loc : locations) {
			Location loc1 = Utils.getLocation(loc, false, mWorld);
			mLootChests.add(new LootChest(loc1));
		}
		
		run();
	}
	
	public List<LootChest> getLootChests() {
		return mLootChests;
	}
	
	public List<LootChest> getReplenishableLootChests() {
		return mLootChests.stream().filter(c -> c.mReplenish).collect(Collectors.toList());
	}
	
	public void cancel() {
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
	}
	
	public void run() {
		new BukkitRunnable() {
			@Override
			public void run() {
				for (LootChest chest : mLootChests) {
					chest.mReplenish = true;
					if (chest.mLoc.getChunk().isLoaded())
						chest.replenish(mLoottable);
				}
			}
		}.runTaskLater(mPlugin, 40);
		
		mRunnable = new BukkitRunnable() {

			// Counts timer runs; with runs 20 ticks apart, 60 runs is about one minute between
			// refills.
			int t = 0;
			@Override
			public void run() {
				t++;
				
				for (LootChest chest : mLootChests) {
					if (!chest.mLooted)
						ParticleEffect.SPELL_INSTANT.display(0.3f, 0.3f, 0.3f, 0f, 30, chest.mLoc.clone().add(0.5, 0.5, 0.5), 40.0);
					else
						ParticleEffect.CRIT.display(0.3f, 0.3f, 0.3f, 0f, 30, chest.mLoc.clone().add(0.5, 0.5, 0.5), 40.0);
					if (t >= 60) {
						chest.mReplenish = true;
						if (chest.mLoc.getChunk().isLoaded())
							chest.replenish(mLoottable);
					}
				}
				
				if (t >= 60) { t = 0; }
			}
			
		};
		
		mRunnable.runTaskTimer(mPlugin, 0, 20);
	}
	
}
