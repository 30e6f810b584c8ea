// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** A world game rule with its value type and the value a new world starts with. */
public final class GameRule<T> {
	public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements", Boolean.class, true);
	public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = new GameRule<>("commandBlockOutput", Boolean.class, true);
	public static final GameRule<Boolean> DISABLE_RAIDS = new GameRule<>("disableRaids", Boolean.class, false);
	public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", Boolean.class, true);
	public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>("doFireTick", Boolean.class, true);
	public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = new GameRule<>("doImmediateRespawn", Boolean.class, false);
	public static final GameRule<Boolean> DO_INSOMNIA = new GameRule<>("doInsomnia", Boolean.class, true);
	public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", Boolean.class, true);
	public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle", Boolean.class, true);
	public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class, false);
	public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed", Integer.class, 3);
	public static final GameRule<Integer> SPAWN_RADIUS = new GameRule<>("spawnRadius", Integer.class, 10);

	private final String name;
	private final Class<T> type;
	private final T defaultValue;

	private GameRule(String name, Class<T> type, T defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public Class<T> getType() {
		return type;
	}

	/** The value a new world starts with (used by the stand-in world). */
	public T getDefaultValue() {
		// Bukkit's GameRule has no such method; there a world gives the default through
		// World.getGameRuleDefault.
		return defaultValue;
	}
}
