/*
 * Loads quest event definitions from every .json file under the plugin's events folder, searching
 * subfolders recursively, and passes each skill cast to all loaded events in load order. loadFiles
 * empties the list before reloading, so repeated calls replace the events rather than add to them.
 * A file that fails to read or parse has its stack trace printed and is skipped, and the rest
 * still load.
 */
package me.Ralvimex.player.quests.events;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.utils.SFManager;

import org.bukkit.entity.Player;

public class EventManager extends SFManager {

	private final List<QuestEvent> mEvents = new ArrayList<QuestEvent>();

	public EventManager(Core plugin) {
		super(plugin, new File(plugin.getDataFolder() + File.separator + "events"));
	}

	@Override
	public void loadFiles() {
		this.mEvents.clear();
		this.loadEventFiles(this.mFolder);
	}

	private int loadEventFiles(File file) {
		int loaded = 0;
		if (file.isDirectory()) {
			// Recursing into each entry lets event files sit in nested subfolders; files not
			// ending in .json are ignored.
			for (File f : file.listFiles()) {
				loaded += this.loadEventFiles(f);
			}
		} else if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = this.mParser.parse(reader).getAsJsonObject();
				QuestEvent event = new QuestEvent(json);
				this.mEvents.add(event);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}

	public void onSkillCast(Player player, Ability ability) {
		for (QuestEvent event : this.mEvents) {
			event.onSkillCast(player, ability);
		}
	}

}
