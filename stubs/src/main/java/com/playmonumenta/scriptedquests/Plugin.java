// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests;

import com.playmonumenta.scriptedquests.managers.DeathManager;
import com.playmonumenta.scriptedquests.managers.ModelManager;
import com.playmonumenta.scriptedquests.managers.QuestDataLinkManager;
import com.playmonumenta.scriptedquests.managers.QuestManager;
import com.playmonumenta.scriptedquests.managers.QuestNpcManager;
import com.playmonumenta.scriptedquests.managers.QuestPointManager;
import com.playmonumenta.scriptedquests.managers.TimerManager;
import com.playmonumenta.scriptedquests.zones.ZoneManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in itself and its managers, which start empty and are filled through their add
 * methods. Enabled, it checks every player's zones every 5 ticks.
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
		if (Bukkit.getServer() != null) {
			Bukkit.getScheduler().runTaskTimer(this, mZoneManager::checkPlayers, 0, 5);
		}
	}
}
