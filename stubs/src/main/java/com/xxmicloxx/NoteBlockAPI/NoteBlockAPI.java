// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in itself; song players schedule their ticks under it.
 */
public class NoteBlockAPI extends JavaPlugin {
	private static NoteBlockAPI sInstance;

	public NoteBlockAPI() {
		sInstance = this;
	}

	/**
	 * The instance, made and enabled on first use when the server did not load one.
	 */
	public static NoteBlockAPI getAPI() {
		// Unlike NoteBlockAPI, the stub builds itself when unloaded.
		if (sInstance == null) {
			NoteBlockAPI plugin = new NoteBlockAPI();
			plugin.init(Bukkit.getServer(), new PluginDescriptionFile("NoteBlockAPI", "stand-in", NoteBlockAPI.class.getName()), new File("plugins", "NoteBlockAPI"));
			plugin.setEnabled(true);
		}
		return sInstance;
	}
}
