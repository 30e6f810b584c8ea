/*
 * Keeps the loaded shard definitions, reads them from JSON files under the plugin's "shards" data
 * folder, and routes players into instances. A repeating task, first run after 30 seconds and then
 * every 30 seconds (600 ticks), ends instances whose world has no players, no one entering and no
 * running task. The instance an entity is in is found through "ShardMetakey" metadata on its
 * world. enterShard checks prerequisites and party state, then either adds the player to the party
 * leader's instance of the same shard or creates a new instance and places players through the
 * generation callback.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ShardManager  {
	private final Core mPlugin;
	private final List<Shard> mShards = new ArrayList<Shard>();
	
	public ShardManager(Core plugin) {
		mPlugin = plugin;
		
		new BukkitRunnable() {
			@Override
			public void run() {
				for(Shard Shard : mShards) {
					// Candidates are collected before any is ended, so the scan over
					// mShardInstances finishes before endInstance runs.
					List<ShardInstance> removing = new ArrayList<ShardInstance>();
					for(ShardInstance shard : Shard.mShardInstances) {
						// Instances with no world yet are never flushed.
						if(shard.mWorld != null && shard.mWorld.getPlayers().isEmpty() && shard.mEntering.isEmpty() && shard.mRunnable == null) {
							removing.add(shard);
						}
					}
					for(ShardInstance shard : removing) {
						shard.endInstance();
						Bukkit.getConsoleSender().sendMessage(FormattedMessage.getMessage(null, MessageFormat.SHARD, ChatColor.YELLOW + "Flushed out empty Shard " + shard.mWorld.getName()));
					}
				}
			}
		}.runTaskTimer(mPlugin, 20*30, 20*30);
	}
	
	public List<Shard> getShards() {
		return mShards;
	}
	
	public Shard getShard(String id) {
		for(Shard Shard : mShards) {
			if(Shard.mId.equals(id)) {
				return Shard;
			}
		}
		return null;
	}
	
	public ShardInstance getShard(Entity entity) {
		World world = entity.getWorld();
		if(world.hasMetadata("ShardMetakey")) {
			// Casts the first metadata value for the key, so it must be a ShardInstance.
			return (ShardInstance) world.getMetadata("ShardMetakey").get(0).value();
		} else {
			return null;
		}
	}
	
	public ShardInstance getOwnedShard(Player player, Shard Shard) {
		for(ShardInstance shard : Shard.mShardInstances) {
			// Only loaded instances owned by this player count; the first match is returned.
			if(shard.isLoaded() && shard.mOwner.getUniqueId().equals(player.getUniqueId())) {
				return shard;
			}
		}
		return null;
	}
	
	public void enterShard(Player player, Shard Shard) {
		if(Shard == null) {
			FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "The Shard you're trying to transfer to does not exist! Please report this ASAP!");
			return;
		}
		
		// Prerequisites are checked with the player alone, passing null as the second argument.
		if(Shard.mPrerequisites != null && !Shard.mPrerequisites.prerequisiteMet(player, null)) {
			FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "You do not meet the prerequisites to enter this Shard!");
			return;
		}
		
		Party party = mPlugin.mPartyManager.getParty(player);
		// Solo shards skip all party handling, so a party member gets a separate instance like a
		// player with no party.
		if(!Shard.mSolo && party != null) {
			Player leader = party.getLeader();
			ShardInstance Shard2 = getShard(leader);
			// The player joins the leader only when the leader is in an instance of this same
			// shard id.
			if(Shard2 != null && Shard2.mShard.mId.equals(Shard.mId)) {
				Shard2.addPlayer(player);
				return;
			}
			
			// A party member who is not the leader may not start a new instance.
			if(!leader.getUniqueId().equals(player.getUniqueId())) {
				FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "You cannot create a Shard while in a Party! Only the Party Leader can do that!");
				return;
			}
		}
		
		// The instance is registered before generation; the callback then brings in the whole
		// party through a portal, or only this player for a solo shard or when there is no party.
		ShardInstance shard = Shard.createNewShard(player);
		String errorMsg = shard.generateInstance((instance) -> {
			if(party != null) {
					if(!Shard.mSolo) {
						instance.shardPortal(player.getLocation(), party);
					} else {
						shard.addPlayer(player);
						FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "You have entered a Solo Shard, so your party members will not be able to join you.");
					}
			} else {
				shard.addPlayer(player);
			}
			
		});
		// A non-null return from generateInstance is an error text shown to the player.
		if(errorMsg != null) {
			FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "ERROR: " + errorMsg);
		}
		
	}
	
	public void clearAllShards() {
		for(Shard shard : mShards) {
			// Each instance list is copied first, so changes to mShardInstances during endInstance
			// do not affect the loop.
			List<ShardInstance> shards = new ArrayList<ShardInstance>(shard.mShardInstances);
			for(ShardInstance s : shards) {
				s.endInstance();
			}
		}
	}
	
	public void loadShards() {
		// Running instances are ended before the definitions are dropped, so no instance outlives
		// its reloaded shard.
		clearAllShards();
		mShards.clear();
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Shards...");
		
		int Shards = 0;
		
		JsonParser parser = new JsonParser();
		File folder = new File(mPlugin.getDataFolder() + File.separator + "shards");
		
		if(!folder.exists()) {
			folder.mkdirs();
		}
		
		// Add all Shards in the Shard Folder
		for(File file : folder.listFiles()) {
			Shards += loadShardFiles(parser, file);
		}
	}
	
	
	
	/**
	 * Recurses into subdirectories and parses only files ending in ".json"; a file that fails to
	 * read or build is printed and skipped, and the other files still load.
	 */
	private int loadShardFiles(JsonParser parser, File file) {
		int count = 0;
		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				count += loadShardFiles(parser, f);
			}
		} else {
			if(file.getName().endsWith(".json")) {
				try(FileReader reader = new FileReader(file)) {
					JsonObject object = parser.parse(reader).getAsJsonObject();
					
					Shard Shard = new Shard(mPlugin, object);
					mShards.add(Shard);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
}
