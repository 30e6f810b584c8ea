// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

/** A plug-in as the server sees it. */
public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();

	Server getServer();

	boolean isEnabled();

	void onLoad();

	void onEnable();

	void onDisable();
}
