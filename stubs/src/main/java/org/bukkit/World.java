// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Consumer;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A world: its blocks, chunks, entities, rules and time. */
public interface World extends Metadatable {
	String getName();

	int getMinHeight();

	UUID getUID();

	File getWorldFolder();

	// Blocks and chunks

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	Chunk getChunkAt(int x, int z);

	Chunk getChunkAt(Location location);

	boolean isChunkLoaded(int x, int z);

	Chunk[] getLoadedChunks();

	void loadChunk(int x, int z);

	boolean unloadChunkRequest(int x, int z);

	Collection<Chunk> getForceLoadedChunks();

	void setChunkForceLoaded(int x, int z, boolean forced);

	// Entities

	List<Entity> getEntities();

	List<Player> getPlayers();

	<T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter);

	Collection<Entity> getNearbyEntities(BoundingBox boundingBox);

	Collection<Entity> getNearbyEntities(BoundingBox boundingBox, Predicate<Entity> filter);

	<T extends Entity> T spawn(Location location, Class<T> clazz);

	<T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function);

	Entity spawnEntity(Location location, EntityType type);

	Item dropItem(Location location, ItemStack item);

	Item dropItemNaturally(Location location, ItemStack item);

	Item dropItemNaturally(Location location, ItemStack item, Consumer<Item> function);

	FallingBlock spawnFallingBlock(Location location, BlockData data);

	// Ray traces

	RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter);

	RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

	RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize, Predicate<Entity> filter);

	// Sounds, particles, effects

	void playSound(Location location, Sound sound, float volume, float pitch);

	void playSound(Location location, String sound, float volume, float pitch);

	<T> void playEffect(Location location, Effect effect, T data);

	// Spawn, time, rules, border, saving

	Location getSpawnLocation();

	boolean setSpawnLocation(Location location);

	<T> T getGameRuleValue(GameRule<T> rule);

	<T> boolean setGameRule(GameRule<T> rule, T newValue);

	WorldBorder getWorldBorder();

	void setAutoSave(boolean value);

	void setKeepSpawnInMemory(boolean keepLoaded);

	void save();
}
