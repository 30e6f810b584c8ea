/*
 * Loads spawner nodes from .yml and .json files under the plugin's "spawners" data folder,
 * including subfolders, and keeps one QuadTree of nodes per world UID. A repeating task started by
 * the constructor looks up the nodes near each online player and lets every group in them try to
 * spawn. loadSpawners must run before that task finds anything, and it throws away the existing
 * trees before reading the files again. constructSpawnerNode turns one JSON object into a node,
 * and a world can be passed to override the one in the location string.
 */
package me.Ralvimex.mobs.spawners;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGSpawnerManager {

	private Core mPlugin;
	private Map<UUID, QuadTree<RPGSpawnerNode>> mSpawnerQuadTrees = new HashMap<>();

	public RPGSpawnerManager(Core plugin) {
		mPlugin = plugin;
		// Runs every 30 ticks with no initial delay, for as long as the plugin runs.
		new BukkitRunnable() {

			@Override
			public void run() {
				for(Player player : Bukkit.getOnlinePlayers()) {
					PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
					// Players whose data has an mBody set never trigger spawns.
					if(data.mBody == null) {
						Location loc = player.getLocation();
						World world = loc.getWorld();
						// Worlds with no loaded spawners have no tree and are skipped.
						if(mSpawnerQuadTrees.containsKey(world.getUID())) {
							attemptSpawn(loc, mSpawnerQuadTrees.get(world.getUID()));
						}
					}
				}
			}
			
		}.runTaskTimer(plugin, 0, 30);
	}

	public void attemptSpawn(Location loc, QuadTree<RPGSpawnerNode> quadTree) {
		// Nodes within 72 blocks are used. A node near several players is tried once per player in
		// each cycle; while a slot is cooling down, each of these blocked tries bumps its group's
		// mNearby and speeds up the cooldown.
		List<RPGSpawnerNode> nodes = quadTree.searchNearby(loc, 72, true);
		for(RPGSpawnerNode node : nodes) {
			for(RPGSpawnerGroup group : node.mGroups) {
				group.attemptSpawn();
			}
		}
	}

	public Map<UUID, QuadTree<RPGSpawnerNode>> getSpawnerQuadTrees() {
		return mSpawnerQuadTrees;
	}

	public void effectifyNearbySpawners(Location loc, double dist) {
		World world = loc.getWorld();
		if(mSpawnerQuadTrees.containsKey(world.getUID())) {
			List<RPGSpawnerNode> nodes = mSpawnerQuadTrees.get(world.getUID()).searchNearby(loc, dist, true);
			for(RPGSpawnerNode node : nodes) {
				// Each node found within dist gets a burst of firework spark particles at its
				// location.
				ParticleEffect.FIREWORKS_SPARK.display(0, 0, 0, 0.15f, 25, node.getLocation(), 40);
			}
		}
	}

	public void loadSpawners() {
		for(QuadTree quadTree : mSpawnerQuadTrees.values()) {
			quadTree.destroy();
		}
		mSpawnerQuadTrees.clear();
		// The folder is created on the first run so that listFiles has a directory to list.
		File folder = new File(mPlugin.getDataFolder() + File.separator + "spawners");
		if(!folder.exists()) {
			folder.mkdirs();
		}
		for(File file : folder.listFiles()) {
			loadSpawnerFiles(file);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadSpawnerFiles(File file) {
		// Subdirectories are walked recursively. Files without a .yml or .json extension are
		// ignored.
		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				loadSpawnerFiles(f);
			}
		} else if(file.getName().toLowerCase().endsWith(".yml")) {
			FileConfiguration yml = YamlConfiguration.loadConfiguration(file);
			// Each "spawners" entry needs "loc" and "groups". Every group needs "mob", "amount"
			// and "spawnRate", because casting a missing value to int throws. This branch has no
			// try/catch of its own.
			for(Object object : yml.getList("spawners")) {
				Map<String, Object> map = (Map<String, Object>) object;
				// YAML groups spawn around the node's own location.
				Location loc = Utils.getLocation((String) map.get("loc"), false);
				RPGSpawnerNode node = new RPGSpawnerNode(loc);
				for(Object groupObject : (List) map.get("groups")) {
					Map<String, Object> groupMap = (Map<String, Object>) groupObject;
					String mob_id = (String) groupMap.get("mob");
					// An unknown mob id skips only that group and is broadcast to all players, so
					// the node can still load with fewer groups, or with none.
					RPGMob mob = mPlugin.mMobManager.getMob(mob_id);
					if(mob == null) {
						Bukkit.broadcastMessage(ChatColor.RED + "Tried to get mob " + mob_id + " for a spawner, but it does not exist!");
						continue;
					}
					RPGSpawnerGroup group = new RPGSpawnerGroup(mPlugin, mob, loc.getWorld());
					group.addSpawn(loc.toVector());
					// setAmount runs after addSpawn, so the slot count comes out as "amount", with
					// every slot sharing the node's one location.
					group.setAmount((int) groupMap.get("amount"));
					group.mSpawnRate = (int) groupMap.get("spawnRate");
					if(groupMap.containsKey("radius")) {
						group.mRadius = (int) groupMap.get("radius");
					}
					if(groupMap.containsKey("path")) {
						List<String> path = (List<String>) groupMap.get("path");
						for(String s : path) {
							group.mPath.add(Utils.getVector(s));
						}
					}
					if(groupMap.containsKey("pathSpeed")) group.mPathSpeed = ((Number) groupMap.get("pathSpeed")).doubleValue();
					if(groupMap.containsKey("wanderSpeed")) group.mWanderSpeed = ((Number) groupMap.get("wanderSpeed")).doubleValue();
					if(groupMap.containsKey("wanderRadius")) group.mWander = (int) groupMap.get("wanderRadius");
					node.mGroups.add(group);
				}
				// Reuses the world's tree or starts a new one. put then stores it, and storing a
				// reused tree again changes nothing.
				QuadTree<RPGSpawnerNode> quadTree = mSpawnerQuadTrees.get(loc.getWorld().getUID());
				if(quadTree == null) {
					quadTree = new QuadTree<>();
				}
				quadTree.add(node);
				quadTree.getValues().add(node);
				mSpawnerQuadTrees.put(loc.getWorld().getUID(), quadTree);
			}
		} else if(file.getName().toLowerCase().endsWith(".json")) {
			JsonParser parser = new JsonParser();
			// Errors are caught per file and printed, so one bad JSON file does not stop the
			// others; nodes already added from that file stay loaded.
			try (FileReader reader = new FileReader(file)) {
				JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
				for(JsonElement jsonElement : jsonObject.get("spawners").getAsJsonArray()) {
					JsonObject json = jsonElement.getAsJsonObject();
					// The one-argument overload keeps the world that was parsed from the node's
					// "loc" string.
					RPGSpawnerNode node = constructSpawnerNode(json);
					Location loc = node.getLocation();
					QuadTree<RPGSpawnerNode> quadTree = mSpawnerQuadTrees.get(loc.getWorld().getUID());
					if(quadTree == null) {
						quadTree = new QuadTree<>();
					}
					quadTree.add(node);
					quadTree.getValues().add(node);
					mSpawnerQuadTrees.put(loc.getWorld().getUID(), quadTree);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public RPGSpawnerNode constructSpawnerNode(JsonObject json, World world) {
		// The node's world and position come from the "loc" string; the groups take their world
		// from this location.
		Location loc = Utils.getLocation(json.get("loc").getAsString(),false);
		// A non-null world replaces the parsed world, so the same layout can be built in a
		// different world.
		if(world != null) loc.setWorld(world);
		RPGSpawnerNode node = new RPGSpawnerNode(loc);
		for(JsonElement element : json.get("groups").getAsJsonArray()) {
			JsonObject groupObject = element.getAsJsonObject();
			String mob_id = groupObject.get("mob").getAsString();
			RPGMob mob = mPlugin.mMobManager.getMob(mob_id);
			if(mob == null) {
				Bukkit.broadcastMessage(ChatColor.RED + "Tried to get mob " + mob_id + " for a spawner, but it does not exist!");
				continue;
			}
			RPGSpawnerGroup group = new RPGSpawnerGroup(mPlugin, mob, loc.getWorld());
			// A group's spawn points come in one of three forms: a "spawn" array of vectors, a
			// "spawn" object with center, radius and amount, or a top-level "loc" with "amount"
			// and an optional "radius".
			if(groupObject.has("spawn")) {
				JsonElement spawnElement = groupObject.get("spawn");
				if(spawnElement.isJsonArray()) {
					JsonArray array = spawnElement.getAsJsonArray();
					for(JsonElement e : array) {
						// amount is never set in the array form, so there is one slot per vector:
						// three vectors give three mobs, each tied to its own point.
						group.addSpawn(Utils.getVector(e.getAsString()));
					}
				} else {
					JsonObject object = spawnElement.getAsJsonObject();
					group.addSpawn(Utils.getVector(object.get("center").getAsString()));
					group.mRadius = object.get("radius").getAsInt();
					// Every slot here shares the center point and is scattered by the radius when
					// it spawns.
					group.setAmount(object.get("amount").getAsInt());
				}
			} else {
				group.addSpawn(Utils.getVector(groupObject.get("loc").getAsString()));
				group.setAmount(groupObject.get("amount").getAsInt());
				if(groupObject.has("radius")) {
					group.mRadius = groupObject.get("radius").getAsInt();
				}
			}
			// spawnRate is required in all three forms; the fields after it are optional and
			// otherwise keep the group's defaults.
			group.mSpawnRate = groupObject.get("spawnRate").getAsInt();
			if(groupObject.has("path")) {
				for(JsonElement pathEle : groupObject.get("path").getAsJsonArray()) {
					String s = pathEle.getAsString();
					group.mPath.add(Utils.getVector(s));
				}
			}
			if(groupObject.has("pathSpeed")) group.mPathSpeed = groupObject.get("pathSpeed").getAsDouble();
			if(groupObject.has("wanderSpeed")) group.mWanderSpeed = groupObject.get("wanderSpeed").getAsDouble();
			if(groupObject.has("wanderRadius")) group.mWander = groupObject.get("wanderRadius").getAsInt();
			// Only the JSON format can make a group sit.
			if(groupObject.has("sitting")) group.mSitting = groupObject.get("sitting").getAsBoolean();
			node.mGroups.add(group);
		}
		return node;
	}

	public RPGSpawnerNode constructSpawnerNode(JsonObject json) {
		return constructSpawnerNode(json, null);
	}

}
