/*
 * Tracks one chest location and restores it as a fresh loot chest: replenish turns the block back
 * into a chest, empties it, attaches the given loot table and resets both flags, but only while
 * its chunk is loaded.
 */
package me.Ralvimex.items.loot;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.loot.LootTable;

public class LootChest {

	public Location mLoc;
	public boolean	mLooted = false;
	public boolean  mReplenish = true;
	
	public LootChest(Location loc) {
		mLoc = loc;
	}
	
	public void replenish(LootTable loottable) {
		Block block = mLoc.getBlock();
		
		// When the chunk is not loaded nothing happens, so mReplenish keeps whatever value it
		// already had.
		if (block.getChunk().isLoaded() || block.getChunk().isForceLoaded()) {
			block.setType(Material.CHEST);
			
			if (block.getState() instanceof Chest) {
				Chest chest = (Chest) block.getState();
				chest.getInventory().clear();
				chest.setLootTable(loottable);
				chest.update(true);
			}
			
			ParticleEffect.SPELL_INSTANT.display(0.2f, 0.2f, 0.2f, 1f, 50, mLoc.clone().add(0.5, 0.5, 0.5), 40.0);
			mLoc.getWorld().playSound(mLoc, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
			
			mReplenish = false;
			mLooted    = false;
		}
	}
	
}
