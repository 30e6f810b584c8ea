// Stand-in for the EpicStructures plug-in: only what the plug-in calls.
package com.playmonumenta.epicstructures;

import com.playmonumenta.epicstructures.managers.StructureManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in itself: saves regions of blocks as structures and pastes them back.
 */
public class StructurePlugin extends JavaPlugin {
	private static StructurePlugin sInstance;

	public final StructureManager mStructureManager = new StructureManager(this);

	public StructurePlugin() {
		sInstance = this;
	}

	/**
	 * The instance, made and enabled on first use when the server did not load one.
	 */
	public static StructurePlugin getInstance() {
		if (sInstance == null) {
			StructurePlugin plugin = new StructurePlugin();
			plugin.init(Bukkit.getServer(), new PluginDescriptionFile("EpicStructures", "stand-in", StructurePlugin.class.getName()), new File("plugins", "EpicStructures"));
			plugin.setEnabled(true);
		}
		return sInstance;
	}

	/**
	 * The folder the structure files are kept in.
	 */
	public File getStructuresFolder() {
		File dataFolder = getDataFolder() != null ? getDataFolder() : new File("plugins", "EpicStructures");
		return new File(dataFolder, "structures");
	}
}
