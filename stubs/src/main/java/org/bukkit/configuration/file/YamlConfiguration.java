// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration kept as YAML, read and written through snakeyaml. */
public class YamlConfiguration extends FileConfiguration {
	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object loaded;
		try {
			loaded = new Yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
		}
		map.clear();
		if (loaded == null) {
			return;
		}
		if (!(loaded instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a Map.", null);
		}
		fill((Map<?, ?>) loaded);
	}

	/** Reads the file; a missing or broken file gives an empty configuration and a line on standard error. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException | java.nio.file.NoSuchFileException e) {
			System.err.println("Cannot load " + file + ": file not found");
		} catch (IOException | InvalidConfigurationException e) {
			System.err.println("Cannot load " + file);
			e.printStackTrace();
		}
		return config;
	}
}
