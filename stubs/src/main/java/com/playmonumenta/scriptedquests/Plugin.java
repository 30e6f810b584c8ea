// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.managers.DeathManager;
import com.playmonumenta.scriptedquests.managers.ModelManager;
import com.playmonumenta.scriptedquests.managers.QuestDataLinkManager;
import com.playmonumenta.scriptedquests.managers.QuestManager;
import com.playmonumenta.scriptedquests.managers.QuestNpcManager;
import com.playmonumenta.scriptedquests.managers.QuestPointManager;
import com.playmonumenta.scriptedquests.managers.TimerManager;
import com.playmonumenta.scriptedquests.quests.Quest;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.zones.ZoneLayer;
import com.playmonumenta.scriptedquests.zones.ZoneManager;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in itself and its managers. Enabled, it reads the NPCs, quests and zone layers from
 * the .json files under npcs/, quests/ and zone_layers/ of its data folder (again on
 * /reloadquests), and checks every player's zones every 5 ticks.
 */
public class Plugin extends JavaPlugin {
	private static Plugin sInstance;

	public final QuestManager mQuestManager = new QuestManager();
	public final QuestDataLinkManager mQuestDataLinkManager = new QuestDataLinkManager();
	public final QuestNpcManager mNpcManager = new QuestNpcManager();
	public final ModelManager mModelManager = new ModelManager();
	public final TimerManager mTimerManager = new TimerManager();
	public final QuestPointManager mPointManager = new QuestPointManager();
	public final ZoneManager mZoneManager = new ZoneManager();
	public final DeathManager mDeathManager = new DeathManager();

	public Plugin() {
		sInstance = this;
	}

	/**
	 * The instance, made and enabled on first use when the server did not load one.
	 */
	public static Plugin getInstance() {
		if (sInstance == null) {
			Plugin plugin = new Plugin();
			plugin.init(Bukkit.getServer(), new PluginDescriptionFile("ScriptedQuests", "stand-in", Plugin.class.getName()), new File("plugins", "ScriptedQuests"));
			plugin.setEnabled(true);
		}
		return sInstance;
	}

	@Override
	public void onEnable() {
		getLogger().info(loadFiles());
		if (Bukkit.getServer() != null) {
			new CommandAPICommand("reloadquests")
				.withPermission(CommandPermission.OP)
				.executes((sender, args) -> sender.sendMessage(ChatColor.GREEN + loadFiles()))
				.register();
			Bukkit.getScheduler().runTaskTimer(this, mZoneManager::checkPlayers, 0, 5);
		}
	}

	private interface FileLoader {
		void load(JsonObject object) throws Exception;
	}

	/**
	 * Forgets the NPCs, quests and zone layers and reads them again; says how many were read.
	 */
	private String loadFiles() {
		mNpcManager.clear();
		mQuestManager.clear();
		mZoneManager.getLayers().clear();
		int npcs = load(new File(getDataFolder(), "npcs"), object -> mNpcManager.addNpc(new QuestNpc(object)));
		int quests = load(new File(getDataFolder(), "quests"), object -> mQuestManager.addQuest(new Quest(object)));
		int layers = load(new File(getDataFolder(), "zone_layers"), object -> mZoneManager.addLayer(new ZoneLayer(object)));
		return "Loaded " + npcs + " NPCs, " + quests + " quests and " + layers + " zone layers";
	}

	/**
	 * Reads the .json files under the folder, sub-folders too; a file that fails is logged and
	 * skipped. Returns how many were read.
	 */
	private int load(File file, FileLoader loader) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				loaded += load(child, loader);
			}
		} else if (file.getName().endsWith(".json")) {
			try (Reader reader = new FileReader(file)) {
				loader.load(JsonParser.parseReader(reader).getAsJsonObject());
				loaded++;
			} catch (Exception e) {
				getLogger().warning("Could not load " + file + ": " + e);
			}
		}
		return loaded;
	}
}
