// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The settings a new world is created with. */
public class WorldCreator {
	private final String name;
	private boolean generateStructures = true;

	public WorldCreator(String name) {
		if (name == null) {
			throw new IllegalArgumentException("World name cannot be null");
		}
		this.name = name;
	}

	public String name() {
		return name;
	}

	public WorldCreator generateStructures(boolean generate) {
		this.generateStructures = generate;
		return this;
	}
}
