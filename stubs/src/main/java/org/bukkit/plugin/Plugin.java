// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A plug-in as the server sees it. */
public interface Plugin {
	String getName();

	File getDataFolder();

	Logger getLogger();

	boolean isEnabled();

	void onLoad();

	void onEnable();

	void onDisable();
}
