package me.Ralvimex.dungeons.rework;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class DungeonManager {

	private List<Dungeon> mDungeons = new ArrayList<>();

	private Core mPlugin;

	public DungeonManager(Core core) {
		mPlugin = core;
	}

	/**
	 * Ids match ignoring case; returns null when no dungeon has the id.
	 */
	public Dungeon getDungeon(String id) {
		for (Dungeon dungeon : mDungeons) {
			if (dungeon.mId.equalsIgnoreCase(id)) {
				return dungeon;
			}
		}
		return null;
	}

	public List<Dungeon> getDungeons() {
		return mDungeons;
	}

	/**
	 * Uses recursion to load all Dungeons in the dungeons directory
	 */
	public void loadDungeons() {

		// Clearing first makes a reload replace the list instead of adding duplicates.
		mDungeons.clear();

		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Dungeons...");

		final JsonParser parser = new JsonParser();

		File folder = new File(mPlugin.getDataFolder() + File.separator + "dungeons");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		//Use recursion to load it all
		int loaded = 0;
		// The count is gathered but never reported.
		for (File file : folder.listFiles()) {
			loaded += loadDungeonFiles(parser, file);
		}

	}

	/**
	 * Recursively loads dungeon json files from the given file or directory
	 *
	 * @param parser - The Json Parser
	 * @param file   - The given file
	 * @return the loaded count
	 */
	private int loadDungeonFiles(JsonParser parser, File file) {

		int loaded = 0;

		if (file.isDirectory()) {
			//Keep going deeper
			for (File f : file.listFiles()) {
				loaded += loadDungeonFiles(parser, f);
			}
		} else if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();

				// Each file needs "id", "worldname", "spawn" and "displayName"; a missing key
				// throws and only that file is skipped.
				String id = json.get("id").getAsString();
				String worldname = json.get("worldname").getAsString();

				// A world that isn't loaded gives null here, and the dungeon is still added.
				World world = Bukkit.getWorld(worldname);

				Dungeon dungeon = new Dungeon(mPlugin, id, world);

				//Set up the spawn vector
				String[] split = json.get("spawn").getAsString().split(",");
				dungeon.mSpawnVector = new Vector(Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2]));
				dungeon.mYaw = Float.parseFloat(split[3]);
				dungeon.mPitch = Float.parseFloat(split[4]);

				//Set the display name
				dungeon.mDisplayName = json.get("displayName").getAsString();

				mDungeons.add(dungeon);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only directory recursion adds to this count, so it always stays 0.
		return loaded;

	}

}
