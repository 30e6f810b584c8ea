/*
 * Keeps the list of content tasks in memory, plus one FileWorkstation per player UUID. Tasks load
 * from .json files under the plugin data folder's content_tasks directory, and each is written
 * back as its id plus ".json". Lookups scan the list in order. getTasks() returns the live list,
 * so commands add new tasks to it directly and the next saveTasks writes them. loadTasks clears
 * and refills the list, dropping any change not yet saved. targetWorkstation creates workstations
 * on first use, and nothing here removes them.
 */
package me.Ralvimex.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.tasks.filesystem.FileWorkstation;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.Player;

public class ContentTaskManager {

	private final Core mPlugin;
	private final List<ContentTask> mTasks = new ArrayList<>();
	private final Map<UUID, FileWorkstation> mWorkstations = new HashMap<>();
	
	public ContentTaskManager(Core plugin) {
		mPlugin = plugin;
	}
	
	public FileWorkstation getWorkstation(UUID uuid) {
		return mWorkstations.get(uuid);
	}
	
	/**
	 * Looks for a block within 4 blocks of the player. The workstation is created even when the
	 * target is invalid, and an earlier target is then kept.
	 */
	public void targetWorkstation(Player player) {
		Block targetBlock = player.getTargetBlockExact(4);
		
		FileWorkstation workstation = getWorkstation(player.getUniqueId());
		if (workstation == null) {
			workstation = new FileWorkstation(mPlugin, player);
			mWorkstations.put(player.getUniqueId(), workstation);
		}
		
		if (targetBlock != null && targetBlock.getState() instanceof CommandBlock cmdBlock) {
			workstation.mWorkStation = cmdBlock;
			player.sendMessage(ChatColor.GREEN + "Workstation targetted. Files that you export will now go into this command block.");
			player.getWorld().playSound(targetBlock.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.0f, 1.75f);

			ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, targetBlock.getBoundingBox().getCenter().toLocation(player.getWorld()), 40.0);
		} else {
			player.sendMessage(ChatColor.RED + "Invalid target block! You must target a Command Block!");
		}
	}
	
	/**
	 * Returns -1 for an empty list, so the first new id is 0. For ids {0, 3, 5} it returns 5, and
	 * the next task gets 6. Gaps below the highest id are not reused.
	 */
	public int getHighestId() {
		int highestId = -1;
		
		for (ContentTask task : mTasks) {
			if (task.mId >= highestId)
				highestId = task.mId;
		}
		
		return highestId;
	}
	
	/**
	 * Returns the live list; adding to it registers a task, and that task is written on the next
	 * saveTasks, at stop at the latest.
	 */
	public List<ContentTask> getTasks() {
		return mTasks;
	}
	
	/**
	 * The archived flag selects exactly archived or exactly non-archived tasks. A null type or a
	 * priority below 1 matches all. For example, (null, 0, false) returns every non-archived task.
	 */
	public List<ContentTask> getTasks(ContentTaskType taskType, int priority, boolean archived) {
		List<ContentTask> tasks = new ArrayList<>();
		
		for (ContentTask task : mTasks) {
			if ((archived && task.mArchived) || (!archived && !task.mArchived)) {
				if (taskType == null || task.mTaskType == taskType) {
					if (priority < 1 || task.mPriority == priority)
						tasks.add(task);
				}
			}
		}
		
		return tasks;
	}
	
	/**
	 * Returns the first match in list order, or null. If two loaded files share an id, the later
	 * one can't be reached here.
	 */
	public ContentTask getTask(int id) {
		for (ContentTask task : mTasks) {
			if (task.mId == id)
				return task;
		}
		
		return null;
	}
	
	public void loadTasks() {
		mTasks.clear();

		// The folder is created here if missing. saveTasks relies on this, since FileWriter
		// doesn't create parent folders.
		File folder = new File(mPlugin.getDataFolder() + File.separator + "content_tasks");
		if (!folder.exists())
			folder.mkdirs();

		for (File file : folder.listFiles())
			loadTaskFiles(file);
	}

	/**
	 * Recurses into subfolders and skips files not ending in .json, ignoring case. Each file is
	 * read on its own, so a bad file only skips that one task after printing its stack trace.
	 */
	private void loadTaskFiles(File file) {		
		if (file.isDirectory()) {
			for (File f : file.listFiles())
				loadTaskFiles(f);
		}
		else if (file.getName().toLowerCase().endsWith(".json")) {
			JsonParser parser = new JsonParser();
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();

				ContentTask task = new ContentTask(json);
				mTasks.add(task);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The list is copied before the async run so later changes on the main thread don't alter the
	 * loop. The task objects themselves are shared, not copied. Tasks that have been removed keep
	 * their files; only deleteTask removes one. Without async (as at stop, when a disabled plug-in
	 * can schedule nothing) the files are written on the calling thread.
	 */
	public void saveTasks(boolean async) {
		List<ContentTask> tasks = new ArrayList<>(mTasks);
		
		Runnable write = () -> {
			for (ContentTask task : tasks) {
				JsonObject json = task.getAsJsonObject();
				Gson gson = new GsonBuilder().setPrettyPrinting().create();

				// The file name comes from the id, so saving overwrites that task's earlier file.
				try (FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "content_tasks", task.mId + ".json"))) {
					gson.toJson(json, writer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		if (async)
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, write);
		else
			write.run();
	}
	
	/**
	 * The task leaves the list before its file is deleted. If the file doesn't exist, for example
	 * because the task was never saved, the exception is thrown after the in-memory removal has
	 * already happened.
	 */
	public boolean deleteTask(ContentTask task) throws Exception {
		mTasks.remove(task);
		File file = new File(mPlugin.getDataFolder() + File.separator + "content_tasks", task.mId + ".json");
		if (file.delete())
			return true;
		
		throw new Exception("Fail to delete ContentTask #" + task.mId);
	}
}
