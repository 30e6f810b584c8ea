// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The base class of a plug-in's main class; the server calls init once, then onLoad and onEnable. */
public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private boolean enabled;

	/**
	 * This constructor is empty here. Bukkit's throws IllegalStateException unless its plug-in
	 * class loader loaded the class.
	 */
	public JavaPlugin() {
	}

	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		if (this.server != null) {
			throw new IllegalStateException("Plugin already initialized!");
		}
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.logger = createLogger(description.getName());
	}

	/** A logger that prints "[Name] message" lines: INFO to standard output, warnings and worse to standard error. */
	private static Logger createLogger(String name) {
		Logger log = Logger.getLogger("plugin." + name);
		log.setUseParentHandlers(false);
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (!isLoggable(record)) {
					return;
				}
				String text = "[" + name + "] " + (record.getLevel().intValue() > Level.INFO.intValue() ? record.getLevel() + ": " : "")
					+ record.getMessage();
				if (record.getLevel().intValue() > Level.INFO.intValue()) {
					System.err.println(text);
					if (record.getThrown() != null) {
						record.getThrown().printStackTrace();
					}
				} else {
					System.out.println(text);
				}
			}

			@Override
			public void flush() {
				System.out.flush();
			}

			@Override
			public void close() {
			}
		});
		return log;
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public final String getName() {
		return description.getName();
	}

	@Override
	public final File getDataFolder() {
		return dataFolder;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	/** Turns the plug-in on or off, calling onEnable or onDisable when the state changes. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	@Override
	public String toString() {
		return description == null ? getClass().getName() : description.getFullName();
	}
}
