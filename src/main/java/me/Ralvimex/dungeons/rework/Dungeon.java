/*
 * Turns a template world into a playable instance for one player. generateInstance copies the
 * template world's folder off the main thread, then, back on the main thread, loads the copy as a
 * new world. It then clones the template's spawner and model quadtree entries into new trees keyed
 * by the new world's UID, and finally sets the spawn and teleports the player.
 */
package me.Ralvimex.dungeons.rework;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.io.FileUtils;
import me.Ralvimex.mobs.spawners.RPGSpawnerGroup;
import me.Ralvimex.mobs.spawners.RPGSpawnerNode;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Dungeon {

	public final Core mPlugin;
	/**
	 * Prefix of each instance folder and world name; for example, id "crypt" gives "crypt_"
	 * followed by a random UUID.
	 */
	public final String mId;
	public final World mWorld;

	/**
	 * Starts equal to mId and may be overwritten after construction.
	 */
	public String mDisplayName;

	//Starting spawn position
	public Vector mSpawnVector = new Vector(0, 0, 0);
	public float mYaw = 0;
	public float mPitch = 0;

	public Dungeon(Core plugin, String id, World world) {
		mPlugin = plugin;
		mId = id;
		mWorld = world;

		mDisplayName = mId;
	}

	/**
	 * Returns right away, because the work runs in later scheduled tasks. The surrounding try only
	 * covers the scheduling calls, not exceptions thrown inside the tasks.
	 */
	public void generateInstance(Player player) {

		Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Beginning instance generation for Dungeon " + mId);

		try {
			World world = Bukkit.getWorld(mWorld.getName());
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
				File worldDir = world.getWorldFolder();
				String newName = mId + "_" + UUID.randomUUID();
				File newFolder = new File(worldDir.getParent(), newName);

				//Copying the files
				long time = System.currentTimeMillis();
				try {
					FileUtils.copyDirectory(worldDir, newFolder);
					// uid.dat holds the world's UUID, so removing it from the copy makes the
					// server give the new world its own UID, which the trees below are keyed by.
					File uid = new File(newFolder, "uid.dat");
					if (uid.exists()) {
						uid.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied files. Took " +
						(System.currentTimeMillis() - time) + "ms async");

				//Creating the world and moving the player
				Bukkit.getScheduler().runTask(mPlugin, () -> {
					if (newFolder.exists()) {

						long t = System.currentTimeMillis();
						WorldCreator creator = new WorldCreator(newName);
						World newWorld = Bukkit.createWorld(creator);
						// Instance rules: no natural mob spawning, fire spread, weather, daylight
						// cycle or random ticks, and players keep their inventory and respawn
						// immediately.
						newWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false);
						newWorld.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);
						newWorld.setGameRule(GameRule.DO_FIRE_TICK, false);
						newWorld.setGameRule(GameRule.KEEP_INVENTORY, true);
						newWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false);
						newWorld.setGameRule(GameRule.RANDOM_TICK_SPEED, 0);
						newWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
						newWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Created world. Took " +
								(System.currentTimeMillis() - t) + "ms");

						t = System.currentTimeMillis();

						//Copying the spawners
						if (mPlugin.mSpawnerManager.getSpawnerQuadTrees().containsKey(world.getUID())) {
							QuadTree<RPGSpawnerNode> instanceNodes = new QuadTree();
							for (RPGSpawnerNode node : mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(world.getUID()).getValues()) {
								RPGSpawnerNode clone = node.clone();
								clone.getLocation().setWorld(newWorld);
								for (RPGSpawnerGroup group : clone.mGroups) {
									group.mLoc.setWorld(newWorld);
								}
								instanceNodes.add(clone);
							}
							mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(newWorld.getUID(), instanceNodes);
						}

						//Copy the models
						Plugin modelPlugin = Plugin.getInstance();
						// The same pattern for the model trees held by the scripted-quests
						// plugin's model manager.
						if (modelPlugin.mModelManager.mQuadTrees.containsKey(world.getUID())) {
							QuadTree<ModelTreeNode> instanceNodes = new QuadTree();
							for (ModelTreeNode node : modelPlugin.mModelManager.mQuadTrees.get(world.getUID()).getValues()) {
								ModelTreeNode clone = node.clone();
								clone.getLocation().setWorld(newWorld);
								clone.mModel.mLoc.setWorld(newWorld);
								instanceNodes.add(clone);
							}
							modelPlugin.mModelManager.mQuadTrees.put(newWorld.getUID(), instanceNodes);
						}

						//Debug Message
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied Spawners and Models. Took " +
								(System.currentTimeMillis() - t) + "ms");

						// One location built from the stored vector, yaw and pitch serves as both
						// the world spawn and the teleport target.
						Location loc = mSpawnVector.toLocation(newWorld, mYaw, mPitch);
						newWorld.setSpawnLocation(loc);
						player.teleport(loc, true);
					}
				});
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
