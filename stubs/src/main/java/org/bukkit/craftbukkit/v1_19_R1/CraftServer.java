// Stand-in for CraftBukkit 1.19.2: the plain server behind org.bukkit.Server, its state kept in fields.
package org.bukkit.craftbukkit.v1_19_R1;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.minecraft.server.dedicated.DedicatedPlayerList;
import net.minecraft.server.dedicated.DedicatedServer;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_19_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_19_R1.command.VanillaCommands;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMerchant;
import org.bukkit.craftbukkit.v1_19_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_19_R1.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.loot.LootTable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The stand-in server: online players, worlds (one named "world" from the start, each in its folder under the world
 * container), plug-ins, scheduler, commands (its own /gamemode, /tag and /give among them), operators (kept in ops.json in the world container) and recipes. tick()
 * runs one server tick.
 */
public class CraftServer implements Server {
	private final Map<String, CraftWorld> mWorlds = new LinkedHashMap<>();
	private final List<CraftPlayer> mPlayers = new ArrayList<>();
	private final Map<UUID, String> mKnownNames = new HashMap<>();
	private final Map<UUID, CraftOfflinePlayer> mOfflinePlayers = new HashMap<>();
	private final Set<UUID> mOperators = new HashSet<>();
	private final List<Recipe> mRecipes = new ArrayList<>();
	private final PluginManager mPluginManager;
	private final CraftScheduler mScheduler = new CraftScheduler();
	private final SimpleCommandMap mCommandMap = new SimpleCommandMap();
	private final ConsoleCommandSender mConsole = new CraftConsoleCommandSender(this);
	private final CraftScoreboardManager mScoreboardManager = new CraftScoreboardManager();
	private final Logger mLogger = createLogger();
	private final Spigot mSpigot = new Spigot();
	private final File mWorldContainer;
	private DedicatedPlayerList mHandle;

	public CraftServer(File worldContainer) {
		mWorldContainer = worldContainer;
		mPluginManager = new SimplePluginManager(this);
		createWorld(new WorldCreator("world"));
		loadOperators();
		VanillaCommands.register(mCommandMap);
	}

	/** The server's logger: prints "[LEVEL] message" lines to standard error. */
	private static Logger createLogger() {
		Logger log = Logger.getLogger("Minecraft");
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
				System.err.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace();
				}
			}

			@Override
			public void flush() {
				System.err.flush();
			}

			@Override
			public void close() {
			}
		});
		return log;
	}

	/** The Minecraft player list behind this server (its b() is the DedicatedServer), made on first use. */
	public DedicatedPlayerList getHandle() {
		if (mHandle == null) {
			mHandle = new DedicatedPlayerList(new DedicatedServer(this));
		}
		return mHandle;
	}

	/** One server tick: the due scheduler tasks, then every world (its time and entities). */
	public void tick() {
		mScheduler.tick();
		for (CraftWorld world : new ArrayList<>(mWorlds.values())) {
			world.tick();
		}
	}

	/** The number of ticks run so far. */
	@Override
	public long getCurrentTick() {
		return mScheduler.getCurrentTick();
	}

	/**
	 * A player joins: made in the first world at its spawn, with the scoreboard tags its player data
	 * kept, and put in the online list (no events).
	 */
	public CraftPlayer addPlayer(String name) {
		CraftWorld world = mWorlds.values().iterator().next();
		CraftPlayer player = new CraftPlayer(this, world, name);
		File data = playerData(player.getUniqueId());
		if (data.isFile()) {
			try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
				for (JsonElement tag : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("Tags")) {
					player.addScoreboardTag(tag.getAsString());
				}
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		mPlayers.add(player);
		mKnownNames.put(player.getUniqueId(), name);
		world.addEntity(player);
		return player;
	}

	/**
	 * A player leaves: taken out of the online list and its world, and marked offline (no events);
	 * its scoreboard tags are kept in its player data.
	 */
	public void removePlayer(Player player) {
		mPlayers.remove(player);
		((CraftWorld) player.getWorld()).removeEntity(player);
		if (player instanceof CraftPlayer) {
			((CraftPlayer) player).setOnline(false);
		}
		JsonObject data = new JsonObject();
		JsonArray tags = new JsonArray();
		player.getScoreboardTags().forEach(tags::add);
		data.add("Tags", tags);
		File file = playerData(player.getUniqueId());
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), data.toString(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** The player's data as the server keeps it: playerdata/UUID.json in the first world's folder. */
	private File playerData(UUID id) {
		return new File(mWorlds.values().iterator().next().getWorldFolder(), "playerdata/" + id + ".json");
	}

	public CommandMap getCommandMap() {
		return mCommandMap;
	}

	/** The name a player had when last online, or null if never seen. */
	String getKnownName(UUID id) {
		return mKnownNames.get(id);
	}

	public boolean isOp(UUID id) {
		return mOperators.contains(id);
	}

	/** Makes the player an operator, or no longer one, and writes ops.json again. */
	public void setOp(UUID id, boolean op) {
		if (op) {
			mOperators.add(id);
		} else {
			mOperators.remove(id);
		}
		JsonArray ops = new JsonArray();
		for (UUID operator : mOperators) {
			JsonObject entry = new JsonObject();
			entry.addProperty("uuid", operator.toString());
			entry.addProperty("name", mKnownNames.get(operator));
			ops.add(entry);
		}
		try {
			mWorldContainer.mkdirs();
			Files.writeString(new File(mWorldContainer, "ops.json").toPath(), ops.toString(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** The operators from ops.json in the world container (none without it), as read at start. */
	public void loadOperators() {
		mOperators.clear();
		File file = new File(mWorldContainer, "ops.json");
		if (!file.isFile()) {
			return;
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
				UUID id = UUID.fromString(element.getAsJsonObject().get("uuid").getAsString());
				mOperators.add(id);
				if (element.getAsJsonObject().get("name") instanceof JsonPrimitive name) {
					mKnownNames.putIfAbsent(id, name.getAsString());
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	@Override
	public Logger getLogger() {
		return mLogger;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(new ArrayList<>(mPlayers));
	}

	/** The online player of exactly that name, else the one whose name starts with it most closely (any case). */
	@Override
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) {
			return found;
		}
		String lower = name.toLowerCase(Locale.ENGLISH);
		int delta = Integer.MAX_VALUE;
		for (Player player : mPlayers) {
			if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lower)) {
				int d = player.getName().length() - lower.length();
				if (d < delta) {
					found = player;
					delta = d;
				}
			}
		}
		return found;
	}

	@Override
	public Player getPlayerExact(String name) {
		for (Player player : mPlayers) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public Player getPlayer(UUID id) {
		for (Player player : mPlayers) {
			if (player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player online = getPlayer(id);
		if (online != null) {
			return online;
		}
		return mOfflinePlayers.computeIfAbsent(id, k -> new CraftOfflinePlayer(this, k));
	}

	@Override
	public Set<OfflinePlayer> getOperators() {
		Set<OfflinePlayer> ops = new LinkedHashSet<>();
		for (UUID id : mOperators) {
			ops.add(getOfflinePlayer(id));
		}
		for (Player player : mPlayers) {
			if (player.isOp()) {
				ops.add(player);
			}
		}
		return ops;
	}

	@Override
	public int broadcastMessage(String message) {
		int count = 0;
		for (Player player : new ArrayList<>(mPlayers)) {
			player.sendMessage(message);
			count++;
		}
		mConsole.sendMessage(message);
		return count + 1;
	}

	@Override
	public List<World> getWorlds() {
		return new ArrayList<>(mWorlds.values());
	}

	@Override
	public World getWorld(String name) {
		return mWorlds.get(name.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public World getWorld(UUID uid) {
		for (CraftWorld world : mWorlds.values()) {
			if (world.getUID().equals(uid)) {
				return world;
			}
		}
		return null;
	}

	/** The folder the worlds' folders are in. */
	public File getWorldContainer() {
		return mWorldContainer;
	}

	/** The world of that name, made if it is not loaded yet: flat, in the container's folder of that name (a copy too). */
	@Override
	public World createWorld(WorldCreator creator) {
		World existing = getWorld(creator.name());
		if (existing != null) {
			return existing;
		}
		CraftWorld world = new CraftWorld(this, creator.name());
		mWorlds.put(creator.name().toLowerCase(Locale.ENGLISH), world);
		return world;
	}

	/** Unloads a world without players in it; the first world cannot be unloaded. */
	@Override
	public boolean unloadWorld(World world, boolean save) {
		if (world == null || mWorlds.values().iterator().next() == world || !world.getPlayers().isEmpty()) {
			return false;
		}
		if (save) {
			world.save();
		}
		return mWorlds.remove(world.getName().toLowerCase(Locale.ENGLISH)) != null;
	}

	@Override
	public PluginManager getPluginManager() {
		return mPluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return mScheduler;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return mConsole;
	}

	/** Runs a command line through the command map; an exception in the command tells the sender and prints. */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		try {
			return mCommandMap.dispatch(sender, commandLine);
		} catch (Throwable ex) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			System.err.println("Command exception: /" + commandLine);
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size % 9 != 0 || size < 9 || size > 54) {
			throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
		}
		return new CraftInventory(owner, size, title);
	}

	@Override
	public Merchant createMerchant(String title) {
		return new CraftMerchant(title);
	}

	@Override
	public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
		return new CraftBossBar(title, color, style, flags);
	}

	@Override
	public ScoreboardManager getScoreboardManager() {
		return mScoreboardManager;
	}

	@Override
	public BlockData createBlockData(Material material) {
		return new CraftBlockData(material);
	}

	/** The loot table of that key in the data packs of the first world's folder, or null for an unknown key. */
	@Override
	public LootTable getLootTable(NamespacedKey key) {
		return CraftLootTable.load(mWorlds.values().iterator().next().getWorldFolder(), key);
	}

	@Override
	public boolean addRecipe(Recipe recipe) {
		mRecipes.add(recipe);
		return true;
	}

	@Override
	public void clearRecipes() {
		mRecipes.clear();
	}

	@Override
	public Spigot spigot() {
		return mSpigot;
	}
}
