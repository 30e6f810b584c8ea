/*
 * Describes a named boss arena read from JSON: a cubic region, a ground level from which edge
 * positions are derived, and an optional spawner array. cacheBlocks records the air blocks around
 * those edges in one instance's world, and a ticket count then fills those positions with barriers
 * when the first ticket is taken and sets them back to air when the count returns to zero. Both
 * ticket methods return early until cacheBlocks has set the world.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.shards.regions.CubicRegion;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShardBossRegion {
	
	private JsonObject mJson;
	private String mName;
	private CubicRegion mRegion;
	private int mGroundLevel;
	private List<Vector> mEdges;
	private JsonArray mSpawners;
	
	private int mTickets = 0;
	private final List<Vector> mBlockVectors = new ArrayList<Vector>();
	private World mWorld = null;
	private ShardInstance mInstance = null;

	public ShardBossRegion(JsonObject json) {
		mJson = json;
		mName = json.get("name").getAsString();
		mGroundLevel = json.get("groundLevel").getAsInt();
		
		JsonElement region = json.get("region");
		// When "region" is not a JSON object, mRegion and mEdges both stay null.
		if(region.isJsonObject()) {
			mRegion = new CubicRegion(region.getAsJsonObject());
			mEdges = mRegion.getEdges(mGroundLevel);
		}
		if(json.has("spawners")) {
			mSpawners = json.getAsJsonArray("spawners");
		}
		
	}
	
	public void cacheBlocks(ShardInstance instance) {
		mInstance = instance;
		mWorld = instance.mWorld;
		// Spreads the scan over ticks: each run checks every edge column at one vertical offset,
		// with offsets -25 through 24, so the task runs 50 times and then cancels itself; only air
		// blocks are recorded.
		new BukkitRunnable() {
			
			int y = -25;
			@Override
			public void run() {
				for(Vector vector : mEdges) {
					Block block = mWorld.getBlockAt(vector.getBlockX(), vector.getBlockY()+y, vector.getBlockZ());
					if(block.getType() == Material.AIR) mBlockVectors.add(new Vector(block.getX(), block.getY(), block.getZ()));
				}
				y++;
				if(y >= 25) cancel();
			}
		}.runTaskTimer(Core.getInstance(), 0, 1);
	}

	public List<Vector> getBlockVectors() {
		return mBlockVectors;
	}
	
	public CubicRegion getRegion() {
		return mRegion;
	}
	
	public JsonArray getSpawnerArray() {
		return mSpawners;
	}
	
	public List<Vector> getEdges() {
		return mEdges;
	}
	
	public void activateTicket() {
		if(mWorld == null) return;
		
		// Only the first ticket places barriers and sends the sealed message; later tickets just
		// raise the count.
		if(mTickets == 0) {
			for(Vector vector : mBlockVectors) {
				Location loc = vector.toLocation(mWorld);
				// Stops at the first position whose world is no longer loaded, leaving the rest
				// unchanged.
				if(!loc.isWorldLoaded()) break; // World is no longer loaded
				mWorld.getBlockAt(loc).setType(Material.BARRIER);
				
				
			}
			mInstance.sendShardMessage(ChatColor.translateAlternateColorCodes('&', "&6" + mName + " &ehas been sealed off!"));
		}
		mTickets++;
	}
	
	public void deactivateTicket() {
		if(mWorld == null) return;
		
		mTickets--;
		// Blocks are set back to air and the unsealed message is sent only when the count reaches
		// zero.
		if(mTickets == 0) {
			for(Vector vector : mBlockVectors) {
				Location loc = vector.toLocation(mWorld);
				if(!loc.isWorldLoaded()) break; // World is no longer loaded
				mWorld.getBlockAt(loc).setType(Material.AIR);
			}
			mInstance.sendShardMessage(ChatColor.translateAlternateColorCodes('&', "&6" + mName + " &ehas been unsealed."));
		}
	}
	
	public boolean isActive() {
		return mTickets > 0;
	}
}
