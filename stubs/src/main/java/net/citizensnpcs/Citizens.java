// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in itself; NPC entities carry its "NPC" metadata.
 */
public class Citizens extends JavaPlugin {
	private static Citizens sInstance;

	public Citizens() {
		sInstance = this;
	}

	/**
	 * The instance, made and enabled on first use when the server did not load one.
	 */
	public static Citizens getInstance() {
		if (sInstance == null) {
			Citizens plugin = new Citizens();
			plugin.init(Bukkit.getServer(), new PluginDescriptionFile("Citizens", "stand-in", Citizens.class.getName()), new File("plugins", "Citizens"));
			plugin.setEnabled(true);
		}
		return sInstance;
	}
}
