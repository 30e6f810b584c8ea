// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.loot.LootTable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** The server: its players, worlds, plug-ins, scheduler and commands. */
public interface Server {
	Logger getLogger();

	/** The number of server ticks run so far (a long here, as the stand-ins agreed; Paper has an int). */
	long getCurrentTick();

	// Players

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(String name);

	Player getPlayerExact(String name);

	Player getPlayer(UUID id);

	OfflinePlayer getOfflinePlayer(UUID id);

	Set<OfflinePlayer> getOperators();

	int broadcastMessage(String message);

	// Worlds

	List<World> getWorlds();

	World getWorld(String name);

	World getWorld(UUID uid);

	World createWorld(WorldCreator creator);

	boolean unloadWorld(World world, boolean save);

	// Plug-ins, tasks, commands

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ConsoleCommandSender getConsoleSender();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	// Factories

	Inventory createInventory(InventoryHolder owner, int size, String title);

	Merchant createMerchant(String title);

	BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

	ScoreboardManager getScoreboardManager();

	BlockData createBlockData(Material material);

	LootTable getLootTable(NamespacedKey key);

	boolean addRecipe(Recipe recipe);

	void clearRecipes();

	Spigot spigot();

	/** The Spigot and Paper extras of the server. */
	class Spigot {
		private final YamlConfiguration paperConfig = new YamlConfiguration();

		/** The Paper settings: all at their defaults (nothing set) in the stand-in. */
		public YamlConfiguration getPaperConfig() {
			return paperConfig;
		}
	}
}
