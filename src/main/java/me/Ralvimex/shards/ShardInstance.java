/*
 * Runs one temporary copy of a shard's master world for a party. generateInstance copies the world
 * folder off the main thread, loads the copy with fixed game rules, and registers cloned spawner,
 * NPC and model quad-trees under the copy's UID. It then starts the region tickers and hands the
 * instance back through the OnShardGenerated callback. shardPortal gathers party members and,
 * after a countdown, sends them in through addPlayer; removePlayer sends them back out and calls
 * endInstance once the world is empty, which clears the trees, unloads the chunks and deletes the
 * folder. Fields, objectives, music and events live on each instance and run quest components when
 * they change. Several methods read mWorld directly, so they need generation to have finished
 * first.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.io.FileUtils;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.npcs.NPCTreeNode;
import me.Ralvimex.mobs.spawners.RPGSpawnerGroup;
import me.Ralvimex.mobs.spawners.RPGSpawnerNode;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.music.RPGSong;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.shards.events.ShardEvent;
import me.Ralvimex.shards.regions.QuestRegion;
import me.Ralvimex.shards.regions.ShardBossRegion;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class ShardInstance {
    /**
     * Shared by every instance and used only by the boss-region ticker, which shows particles at
     * about one block vector in three on each pass.
     */
    private static final Random RANDOM = new Random();
    public final Core mPlugin;
    public final World mMasterWorld;
    /**
     * Stays null until the main-thread step of generateInstance assigns the loaded copy; isLoaded
     * and the guard in generateInstance both depend on this.
     */
    public World mWorld;
    public final Shard mShard;
    /**
     * Receives the "Generating Shard Instance" progress message.
     */
    public Player mOwner;
    /**
     * Holds the portal task started by shardPortal; the task sets it back to null when it cancels
     * itself, either on teleport or when nobody is left in the portal.
     */
    public BukkitRunnable mRunnable = null;
    /**
     * Integer values keyed by field id, written only by changeField; an id with no entry is
     * treated as unset.
     */
    public Map<String, Integer> mShardFields = new HashMap<>();
    public List<ShardObjective> mObjectives = new ArrayList<>();
    private final List<ShardBossRegion> mRegions = new ArrayList<>();
    /**
     * UUIDs of players whose teleport into the instance has been requested but whose callback has
     * not yet run.
     */
    public List<UUID> mEntering = new ArrayList<>();
    /**
     * Event ids already fired, so triggerEvent runs each id at most once per instance.
     */
    private final List<String> mUsedEvents = new ArrayList<>();
    private RPGSong mSong = null;
    /**
     * Temporary party for this instance; endInstance destroys it and sets it to null, which is why
     * the teleport callbacks in removePlayer check for null.
     */
    private Party mParty = new Party();
    /**
     * Repeating particle task for boss regions; it is created only when the shard has at least one
     * region, and endInstance cancels it.
     */
    private BukkitTask mBossRegionTicker = null;
    /**
     * Repeating quest-region check; it is created only when the shard has quest regions, and
     * endInstance cancels it.
     */
    private BukkitTask mQuestRegionTick = null;
    /**
     * Set on the first effective call to endInstance so that the re-entrant calls from
     * removePlayer's callbacks do nothing.
     */
    private boolean mEnding = false;

    /**
     * Builds a new ShardObjective and a new ShardBossRegion from each JSON element, so progress
     * and region state belong to this instance alone; null arrays leave the lists empty.
     */
    public ShardInstance(Player player, Shard shard) {
        mShard = shard;
        mPlugin = shard.mPlugin;
        mMasterWorld = shard.mMasterWorld;
        mOwner = player;
        if(shard.getShardObjectives() != null) {
            for(JsonElement e : shard.getShardObjectives()) {
                mObjectives.add(new ShardObjective(e.getAsJsonObject()));
            }
        }
        if(shard.getBossRegions() != null) {
            for(JsonElement e : shard.getBossRegions()) {
                mRegions.add(new ShardBossRegion(e.getAsJsonObject()));
            }
        }
    }

    /**
     * Returns an error message when generation cannot start, or null once the work is scheduled;
     * the world only exists later, when the callback runs.
     */
    public String generateInstance(OnShardGenerated onShardGenerated) {

        // The guard looks at mWorld, which is assigned only after the copied world has loaded on
        // the main thread.
        if (mWorld != null)
            return "An instance has already been generated!";
        if (mMasterWorld == null)
            return "This world does not have a Master World! Please report this ASAP! (Shard ID: " + mShard.mId + ")";

        FormattedMessage.sendMessage(mOwner, MessageFormat.SHARD, ChatColor.GRAY + "Generating Shard Instance... (ID: " + mShard.mId + ")");
        // Captured under this name and passed as the instance to the world metadata, to
        // cacheBlocks and to the callback.
        ShardInstance shard = this;
        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Beginning instance generation for Shard " + mShard.mId);

        try {
            World world = mMasterWorld;
            // The directory copy runs on an async task; world creation and every later Bukkit call
            // are moved back onto the main thread by the runTask below.
            Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
                long time = System.currentTimeMillis();
                File worldDir = world.getWorldFolder();
                // The shard id plus a random UUID keeps several copies of the same shard from
                // sharing a folder; the same string is the world name given to WorldCreator.
                String newName = mShard.mId + "_" + UUID.randomUUID();
                File newFolder = new File(worldDir.getParent(), newName);
                try {
                    FileUtils.copyDirectory(worldDir, newFolder);

                    // Deleting uid.dat makes the server assign the copy its own UID, and every
                    // quad-tree below is keyed by that UID rather than the master's.
                    File uid = new File(newFolder, "uid.dat");
                    if (uid.exists()) {
                        uid.delete();
                    }

                    // The session lock copied from the running master world is dropped so the copy
                    // can be opened as a separate world.
                    File lock = new File(newFolder, "session.lock");
                    if (lock.exists()) {
                        lock.delete();
                    }

                    // Marks the copied folder with an empty shard.lock file.
                    File shardMark = new File(newFolder, "shard.lock");
                    if (!shardMark.exists()) {
                        shardMark.createNewFile();
                    }

                } catch (IOException e1) {
                    // A failed copy is only printed; the main-thread step then loads the world
                    // only when the folder exists, and otherwise never calls the callback.
                    e1.printStackTrace();
                }

                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied files. Took " + (System.currentTimeMillis() - time) + "ms async");

                Bukkit.getScheduler().runTask(mPlugin, () -> {
                    // When the copy produced no folder, nothing is created, mWorld stays null and
                    // onShardGenerated is never invoked.
                    if (newFolder.exists()) {

                        long t = System.currentTimeMillis();

                        // The copy is opened by its new folder name, with structure generation
                        // switched off.
                        WorldCreator creator = new WorldCreator(newName);
                        creator.generateStructures(false);
                        World newWorld = Bukkit.createWorld(creator);

                        // Natural spawning, weather, daylight, fire spread and insomnia are turned
                        // off, inventories are kept, and random tick speed follows the master
                        // world's value.
                        newWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false);
                        newWorld.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);
                        newWorld.setGameRule(GameRule.DO_FIRE_TICK, false);
                        newWorld.setGameRule(GameRule.KEEP_INVENTORY, true);
                        newWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false);
                        newWorld.setGameRule(GameRule.RANDOM_TICK_SPEED, world.getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
                        newWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
                        newWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
                        newWorld.setGameRule(GameRule.DO_INSOMNIA, false);
                        newWorld.setGameRule(GameRule.DISABLE_RAIDS, false);
                        newWorld.setGameRule(GameRule.SPAWN_RADIUS, 0);
                        // Autosave is off because endInstance unloads with saving disabled and
                        // then deletes the folder anyway.
                        newWorld.setAutoSave(false);
                        newWorld.setKeepSpawnInMemory(false);

                        // A border is applied only for a positive radius; the value goes straight
                        // into setSize, which Bukkit treats as the side length, so a radius of 100
                        // gives a border 100 blocks across.
                        if (mShard.getBorderRadius() > 0) {
                            WorldBorder border = newWorld.getWorldBorder();
                            border.setCenter(mShard.getBorderCenter().toLocation(newWorld));
                            border.setSize(mShard.getBorderRadius());
                            border.setWarningDistance(5);
                        }

                        // The spawnpoint is cloned so that setWorld changes only this copy and not
                        // the Location held by the shard.
                        Location spawn = mShard.mSpawnpoint.clone();
                        spawn.setWorld(newWorld);

                        newWorld.setSpawnLocation(spawn);
                        // Links the world back to this instance under "ShardMetakey"; endInstance
                        // removes the link before unloading.
                        newWorld.setMetadata("ShardMetakey", new FixedMetadataValue(mPlugin, shard));

                        // Chunks force-loaded in the master are force-loaded and loaded at the
                        // same coordinates in the copy.
                        for (Chunk c : mMasterWorld.getForceLoadedChunks()) {
                            newWorld.setChunkForceLoaded(c.getX(), c.getZ(), true);
                            newWorld.loadChunk(c.getX(), c.getZ());
                        }

                        // mWorld is assigned only after the world has been fully configured, so
                        // isLoaded turns true here.
                        mWorld = newWorld;
                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Created world. Took " + (System.currentTimeMillis() - t) + "ms");
                        t = System.currentTimeMillis();

                        // Each master spawner node is cloned and moved to the copy; when the shard
                        // does not respawn spawners, every group gets a spawn rate of -1. The new
                        // tree is stored under the copy's UID.
                        if (mShard.shouldCopySpawners() && mPlugin.mSpawnerManager.getSpawnerQuadTrees().containsKey(world.getUID())) {
                            QuadTree<RPGSpawnerNode> instanceNodes = new QuadTree<>();

                            for(RPGSpawnerNode n : mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(world.getUID()).getValues()) {
                                RPGSpawnerNode clone = n.clone();
                                clone.getLocation().setWorld(newWorld);
                                for(RPGSpawnerGroup group : clone.mGroups) {
                                    if(mShard.shouldNotRespawnSpawners()) {
                                        group.mSpawnRate = -1;
                                    }
                                    group.setWorld(newWorld);
                                }
                                instanceNodes.add(clone);
                            }
                            mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(newWorld.getUID(), instanceNodes);
                        }

                        // Spawners defined on the shard itself are added to the tree already
                        // stored under the copy's UID, or to a new tree when there is none.
                        if(mShard.getShardSpawners() != null) {
                            QuadTree<RPGSpawnerNode> instanceNodes = mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(newWorld.getUID());
                            if(instanceNodes == null) {
                                instanceNodes = new QuadTree<>();
                            }

                            for(JsonElement e : mShard.getShardSpawners()) {
                                RPGSpawnerNode n = mPlugin.mSpawnerManager.constructSpawnerNode(e.getAsJsonObject(), newWorld);
                                for(RPGSpawnerGroup group : n.mGroups) {
                                    if(mShard.shouldNotRespawnSpawners()) {
                                        group.mSpawnRate = -1;
                                    }
                                    group.setWorld(newWorld);
                                }
                                instanceNodes.add(n);
                            }
                            mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(newWorld.getUID(), instanceNodes);
                        }

                        // Each boss region first caches its blocks against this instance, then
                        // adds its own spawners to the copy's tree, using the same spawn-rate rule
                        // as above.
                        for(ShardBossRegion region : mRegions) {
                            region.cacheBlocks(shard);
                            if(region.getSpawnerArray() != null) {
                                QuadTree<RPGSpawnerNode> instanceNodes = mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(newWorld.getUID());
                                if(instanceNodes == null) {
                                    instanceNodes = new QuadTree<>();
                                }

                                for(JsonElement e : region.getSpawnerArray()) {
                                    RPGSpawnerNode n = mPlugin.mSpawnerManager.constructSpawnerNode(e.getAsJsonObject(), newWorld);
                                    for(RPGSpawnerGroup group : n.mGroups) {
                                        if(mShard.shouldNotRespawnSpawners()) {
                                            group.mSpawnRate = -1;
                                        }
                                        group.setWorld(newWorld);
                                    }
                                    // Relies on every entity from these spawners being a
                                    // LivingEntity whose first "MobRPGBossMetakey" value is an
                                    // RPGMobBoss; that boss is then bound to the region.
                                    n.addOnSpawnConsume(entity -> {
                                        LivingEntity livingEntity = (LivingEntity) entity;
                                        RPGMobBoss boss = (RPGMobBoss) livingEntity.getMetadata("MobRPGBossMetakey").get(0).value();
                                        boss.setBossRegion(region);
                                    });
                                    instanceNodes.add(n);
                                }
                                mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(newWorld.getUID(), instanceNodes);
                            }
                        }

                        // NPC nodes are cloned only when the shard asks for it; both the node
                        // location and the NPC's own location are moved to the copy.
                        if (mShard.shouldCopyNPCs() && mPlugin.mNPCManager.getNPCQuadTrees().containsKey(world.getUID())) {
                            QuadTree<NPCTreeNode> instanceNodes = new QuadTree<>();

                            for(NPCTreeNode n : mPlugin.mNPCManager.getNPCQuadTrees().get(world.getUID()).getValues()) {
                                NPCTreeNode clone = n.clone();
                                clone.getLocation().setWorld(newWorld);
                                clone.mNPC.mLoc.setWorld(newWorld);
                                instanceNodes.add(clone);
                            }
                            mPlugin.mNPCManager.getNPCQuadTrees().put(newWorld.getUID(), instanceNodes);
                        }

                        // Model trees belong to the ScriptedQuests plugin's model manager and are
                        // copied whenever the master has one, with no shard flag involved.
                        Plugin p = Plugin.getInstance();
                        if (p.mModelManager.mQuadTrees.containsKey(world.getUID())) {
                            QuadTree<ModelTreeNode> instanceNodes = new QuadTree<>();

                            for(ModelTreeNode n : p.mModelManager.mQuadTrees.get(world.getUID()).getValues()) {
                                ModelTreeNode clone = n.clone();
                                clone.getLocation().setWorld(newWorld);
                                clone.mModel.mLoc.setWorld(newWorld);
                                instanceNodes.add(clone);
                            }
                            p.mModelManager.mQuadTrees.put(newWorld.getUID(), instanceNodes);
                        }

                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied Spawners, Models, and NPCs. Took " + (System.currentTimeMillis() - t) + "ms");

                        // Five ticks after the world is set up, the tickers start and then the
                        // callback runs, so the callback sees tickers that are already running.
                        Bukkit.getScheduler().runTaskLater(mPlugin, () -> {

                            if(mRegions.size() > 0) {
                                // Runs every 2 ticks; each block vector of each region has a
                                // 1-in-3 chance per pass, so about a third of the blocks show
                                // witch particles when the region is active and instant-spell
                                // particles otherwise.
                                mBossRegionTicker = Bukkit.getScheduler().runTaskTimer(mPlugin, () -> {
                                    for(ShardBossRegion region : mRegions) {
                                        for(Vector vec : region.getBlockVectors()) {
                                            if(RANDOM.nextInt(3) == 0) {
                                                Location loc = vec.toLocation(newWorld);

                                                if(region.isActive()) {
                                                    ParticleEffect.SPELL_WITCH.display(0.4f, 0.4f, 0.4f, 0, 1, loc, 15);
                                                } else {
                                                    ParticleEffect.SPELL_INSTANT.display(0.4f, 0.4f, 0.4f, 0, 1, loc, 15);
                                                }
                                            }
                                        }
                                    }
                                }, 0, 2);
                            }

                            // getQuestRegions is expected to be non-null, since size() is called
                            // on it directly.
                            List<QuestRegion> questRegions = mShard.getQuestRegions();
                            if(questRegions.size() > 0) {
                                // Runs every 5 ticks and checks every player currently in mWorld
                                // against every quest region.
                                mQuestRegionTick = Bukkit.getScheduler().runTaskTimer(mPlugin, () -> {
                                    for(Player p2 : mWorld.getPlayers()) {
                                        for(QuestRegion region : questRegions) {
                                            region.checkRegion(p2);
                                        }
                                    }
                                }, 0, 5);
                            }

                            onShardGenerated.onShardGenerated(shard);

                        }, 5);

                    }
                });
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means only that the async copy was scheduled; errors after this point are only
        // printed.
        return null;
    }

    /**
     * Dead players, those with a non-null mBody, are refused outright; for everyone else the
     * origin is recorded and the teleport starts, and the rest of the setup waits for the teleport
     * to complete.
     */
    public void addPlayer(Player player) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if(data.mBody != null) {
            FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "Attempted to teleport you into a Shard Instance, but you were dead...");
            return;
        }

        // The origin is stored before teleporting so that removePlayer can send the player back
        // here when the shard has no exit point, or on abandon.
        data.mInstanceOrigin = player.getLocation();
        mEntering.add(player.getUniqueId());
        FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.GRAY + "Teleporting you into a Shard Instance...");

        player.teleportAsync(mWorld.getSpawnLocation()).thenApply(b -> {
            for(QuestComponent q : mShard.mOnEnter) {
                q.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
            }

            if(mSong != null) {
                data.mMusic.playForcedMusic(mSong);
            }

            // The scoreboard switches to a shard template; removePlayer reverts it only if it is
            // still a ShardTemplate.
            data.mScoreboard.mTemplate = new ShardTemplate();
            data.mScoreboard.updateScoreboard();

            mParty.addPlayer(mPlugin, player);
            FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.YELLOW + "You have entered a temporary party for this Shard.");

            // Syncs only when the shard has a positive level and the player is more than one level
            // above it; with shard level 10, a level 15 player becomes 11, while a level 11 player
            // is left alone.
            if(mShard.getLevel() > 0 && data.getLevel() > mShard.getLevel() + 1) {
                data.setSyncedLevel(mShard.getLevel() + 1);
                FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&eYour Level and Stats have been Level Synced down to &fLevel " + data.getSyncedLevel() + " &efor this Instance."));
            }

            // The player stays in mEntering until every enter step above has run.
            mEntering.remove(player.getUniqueId());
            return b;
        });
    }

    /**
     * Returns at once for a player who is not in this world; abandon selects the origin and
     * mOnAbandon instead of the exit point and mOnExit, and teleport false skips the move and its
     * callbacks.
     */
    public void removePlayer(Player player, boolean abandon, boolean teleport) {
        if(!player.getWorld().equals(mWorld))
            return;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if(data.mBody != null) {
            // A dead player is respawned at the instance spawn first, and removePlayer runs again
            // from the respawn callback with the same arguments.
            data.respawn(mWorld.getSpawnLocation(), () -> removePlayer(player, abandon, teleport));
            return;
        }

        if(!abandon) {
            if(teleport) {
                // The exit point takes priority; the origin is used only without one, and when
                // both are missing no teleport or exit actions happen.
                if (mShard.mExitpoint != null) {
                    player.teleportAsync(mShard.mExitpoint).thenApply(b -> {
                        data.mInstanceOrigin = null;

                        for (QuestComponent q : mShard.mOnExit) {
                           q.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                        }

                        if(mParty != null) {
                            mParty.removePlayer(mPlugin, player.getName(), false);
                        }

                        if(data.isLevelSynced()) {
                            data.resetSyncedLevel();
                            FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&eYour Level Sync has been disabled."));
                        }

                        // The last player to leave ends the instance from inside the teleport
                        // callback.
                        if(mWorld.getPlayers().isEmpty()) {
                            endInstance();
                        }

                        return b;
                    });
                } else if(data.mInstanceOrigin != null) {
                    player.teleportAsync(data.mInstanceOrigin).thenApply(b -> {
                        data.mInstanceOrigin = null;

                        for (QuestComponent q : mShard.mOnExit) {
                            q.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                        }

                        if(mParty != null) {
                            mParty.removePlayer(mPlugin, player.getName(), false);
                        }

                        if(data.isLevelSynced()) {
                            data.resetSyncedLevel();
                            FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&eYour Level Sync has been disabled."));
                        }

                        if(mWorld.getPlayers().isEmpty()) {
                            endInstance();
                        }

                        return b;
                    });
                }
            }
        } else {
            if(teleport) {
                // Abandoning always returns the player to the stored origin; when there is none,
                // no teleport, abandon actions or party removal happen.
                if (data.mInstanceOrigin != null) {
                    player.teleportAsync(data.mInstanceOrigin).thenApply(b -> {
                        for (QuestComponent q : mShard.mOnAbandon) {
                            q.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                        }

                        data.mInstanceOrigin = null;

                        if(mParty != null) {
                            mParty.removePlayer(mPlugin, player.getName(), false);
                        }

                        if(data.isLevelSynced()) {
                            data.resetSyncedLevel();
                            FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&eYour Level Sync has been disabled."));
                        }

                        if(mWorld.getPlayers().isEmpty()) {
                            endInstance();
                        }

                        return b;
                    });
                }
            }
        }

        // These lines run right after the teleport is requested, before any of the callbacks
        // above, and also when no teleport was started.
        if(data.mScoreboard.mTemplate instanceof ShardTemplate) {
            data.mScoreboard.mTemplate = null;
            data.mScoreboard.updateScoreboard();
        }

        data.mMusic.stopForcedMusic();
        // Cleared here synchronously, so any check of mInstanceOrigin must happen before calling
        // removePlayer, as endInstance does.
        data.mInstanceOrigin = null;
    }

    /**
     * True only while mWorld is set and the server still knows a world with its UID; after
     * unloadWorld succeeds it turns false.
     */
    public boolean isLoaded() {
        return mWorld != null && Bukkit.getWorld(mWorld.getUID()) != null;
    }

    /**
     * Does its work only once, while the world is loaded; the instance is removed from the shard's
     * list on every call, including the repeat calls.
     */
    public void endInstance() {
        if (isLoaded() && !mEnding) {
            mEnding = true;
            // Each player is sent back to their origin as an abandon; removePlayer calls
            // endInstance again from its callback once the world is empty, and that call does
            // nothing, since this one is already ending the instance.
            List<Player> toKick = new ArrayList<>();
            for (Player p : mWorld.getPlayers()) {
                // Checked before removePlayer, because removePlayer clears the origin at its end
                // and the abandon path teleports only players who still have one.
                if (mPlugin.mPlayerManager.getPlayerData(p.getUniqueId()).mInstanceOrigin == null) {
                    toKick.add(p);
                }
                removePlayer(p, true, true);
                // Every quest region also drops each player still in the world.
                for(QuestRegion region : mShard.getQuestRegions()) {
                    region.removePlayer(p);
                }
            }

            // The party is destroyed after the removal requests; their teleport callbacks run
            // later, find mParty null and skip their own party removal.
            mParty.destroy();
            mParty = null;

            // Players with no stored origin, whose teleport never started, are kicked so the
            // world can unload.
            for (Player p : toKick) {
                p.kickPlayer("The world you were in was unloaded. Please relog.");
            }

            if(mBossRegionTicker != null) {
                mBossRegionTicker.cancel();
                mBossRegionTicker = null;
            }

            if(mQuestRegionTick != null) {
                mQuestRegionTick.cancel();
                mQuestRegionTick = null;
            }

            // Removing the trees under the copy's UID stops spawners, NPCs and models from being
            // tracked for this world.
            mPlugin.mSpawnerManager.getSpawnerQuadTrees().remove(mWorld.getUID());
            mPlugin.mNPCManager.getNPCQuadTrees().remove(mWorld.getUID());
            Plugin.getInstance().mModelManager.mQuadTrees.remove(mWorld.getUID());

            // Unloading runs in a later tick; entities tagged "RemoveOnEnableTag" are removed
            // before the chunks are released.
            Bukkit.getScheduler().runTask(mPlugin, () -> {
                AtomicLong t = new AtomicLong(System.currentTimeMillis());
                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Unloading Instance...  (" + mWorld.getName() + ")");

                for(Entity entity : mWorld.getEntities()) {
                    if(entity.getScoreboardTags().contains("RemoveOnEnableTag")) {
                        entity.remove();
                    }
                }

                // The world is unloaded only after every chunk has gone; when unloadChunks fails,
                // the message is logged and the world stays loaded.
                unloadChunks().whenComplete((b, thr) -> {
                    if (thr != null) {
                        mPlugin.getLogger().warning(thr.getMessage());
                    } else {
                        mWorld.removeMetadata("ShardMetakey", mPlugin);
                        // Unloads without saving; on success the folder is deleted on an async
                        // task, and on failure up to two more tries run 200 ticks apart.
                        if (Bukkit.unloadWorld(mWorld, false)) {
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Unloaded Instance World.  (" + mWorld.getName() + ") took " + (System.currentTimeMillis() - t.get()) + "ms");
                            t.set(System.currentTimeMillis());
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Deleting Instance...  (" + mWorld.getName() + ")");
                            long finalT = t.get();
                            Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
                                File worldFolder = mWorld.getWorldFolder();
                                try {
                                    FileUtils.deleteDirectory(worldFolder);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Deleting Instance World.  (" + mWorld.getName() + ") took " + (System.currentTimeMillis() - finalT) + "ms");
                            });
                        } else {
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "WARNING: Instance " + mWorld.getName() + " could not unload. Retrying twice...");
                            new BukkitRunnable() {
                                // Counts the retries; the task stops after a successful unload or
                                // once the second try has run.
                                int tries = 0;
                                @Override
                                public void run() {
                                    tries += 1;
                                    long t = System.currentTimeMillis();
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Unloading Instance...  (" + mWorld.getName() + ")");
                                    if (Bukkit.unloadWorld(mWorld, false)) {
                                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Unloaded Instance World.  (" + mWorld.getName() + ") took " + (System.currentTimeMillis() - t) + "ms");
                                        t = System.currentTimeMillis();
                                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Deleting Instance...  (" + mWorld.getName() + ")");
                                        long finalT = t;
                                        Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
                                            File worldFolder = mWorld.getWorldFolder();
                                            try {
                                                FileUtils.deleteDirectory(worldFolder);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Deleting Instance World.  (" + mWorld.getName() + ") took " + (System.currentTimeMillis() - finalT) + "ms");
                                        });
                                        cancel();
                                    } else {
                                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "WARNING: Instance " + mWorld.getName() + " could not unload. Retrying...");
                                    }
                                    if (tries >= 2) {
                                        cancel();
                                        Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "WARNING: Instance " + mWorld.getName() + " could not be unloaded! Remember to delete the world files when restarting!");
                                    }
                                }
                            }.runTaskTimer(mPlugin, 200, 200);
                        }
                    }
                });
            });
        }
        mShard.mShardInstances.remove(this);
    }

    /**
     * Completes once the world has no loaded chunks, and fails when a player is found in the world
     * or after 60 checks, 10 ticks apart, about 30 seconds.
     */
    private CompletableFuture<Void> unloadChunks() {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The repeating lambda has to cancel itself, but its task id exists only after
        // runTaskTimer returns, so it is passed in through this holder object.
        class TaskIdHolder {
            int taskId = -1;
        }
        TaskIdHolder holder = new TaskIdHolder();

        String worldName = mWorld.getName();

        // unforce all force loaded chunks
        AtomicInteger mTicks = new AtomicInteger();
        // The force-loaded chunks are copied into a list before the loop unforces them.
        Collection<Chunk> forceLoaded = new ArrayList<>(mWorld.getForceLoadedChunks());
        for (Chunk c : forceLoaded) {
            mWorld.setChunkForceLoaded(c.getX(), c.getZ(), false);
        }
        mWorld.setKeepSpawnInMemory(false);

        // unload all remaining chunks
        for (Chunk chunk : mWorld.getLoadedChunks()) {
            // Requests are only queued here; the timer below checks whether they took effect.
            mWorld.unloadChunkRequest(chunk.getX(), chunk.getZ());
        }

        // look for 0 chunks being loaded, or too many ticks elapsed
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(mPlugin, () -> {
            // The counter is raised by 10 on each run because the timer period is 10 ticks; e.g.
            // after 3 runs it reads 30.
            mTicks.addAndGet(10);
            // cancel if a player showed up
            if (mWorld.getPlayers().size() > 0) {
                Bukkit.getScheduler().cancelTask(holder.taskId);
                future.completeExceptionally(new Exception("Player showed up on world " + worldName + ", cancelling unload"));
                return;
            }
            Chunk[] chunksLeft = mWorld.getLoadedChunks();
            // if all chunks have been unloaded, task was a success!
            if (chunksLeft.length == 0) {
                mPlugin.getLogger().log(Level.INFO, "Unloaded all chunks for world " + worldName);
                Bukkit.getScheduler().cancelTask(holder.taskId);
                future.complete(null);
                return;
            }

            // The counter reaches a multiple of 20 on every second run, so progress is logged
            // about once per second.
            if (mTicks.get() % 20 == 0) {
                mPlugin.getLogger().log(Level.INFO, "Unloading chunks for world " + worldName + ", still " + chunksLeft.length + " left to go");
            }

            // send another request just in case
            for (Chunk chunk : chunksLeft) {
                mWorld.unloadChunkRequest(chunk.getX(), chunk.getZ());
            }

            // After 60 runs the count hits 600, and the future fails with a timeout.
            if (mTicks.get() >= 600) {
                // timed out waiting for chunks to unload
                Bukkit.getScheduler().cancelTask(holder.taskId);
                future.completeExceptionally(new Exception("Timed out waiting for chunks to unload for world " + worldName));
                return;
            }
        }, 1, 10);
        holder.taskId = task.getTaskId();
        return future;
    }

    public void showShardQueue(Party party) {

    }

    /**
     * Announces the portal to the online party, then ticks every game tick: it draws a rotating
     * ring, admits nearby members every 5 ticks, and after a countdown sends everyone admitted
     * through addPlayer.
     */
    public void shardPortal(Location loc, Party party) {
        Player leader = party.getLeader();

        List<Player> players = party.getOnlinePlayers();

        for(Player p : players) {
            FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&a" + leader.getName() + " &7has opened up a Shard Portal! Head to their location to enter into the Shard with them!"));
            FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&7The Portal will teleport &fwhen all Party Members are present, &7or when &f60 seconds &7have passed."));
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.25f);
            p.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 2, 1.35f);
            p.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 2, 1.5f);
            p.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 2, 1.75f);
        }

        ParticleEffect.END_ROD.display(leader, 0, 0, 0, 0.25f, 100, loc, players);
        ParticleEffect.EXPLOSION_NORMAL.display(leader, 0, 0, 0, 0.25f, 65, loc, players);

        // The leader counts as inside from the start, whatever their distance from the portal.
        Set<UUID> membersInside = new HashSet<>();

        membersInside.add(leader.getUniqueId());
        mRunnable = new BukkitRunnable() {
            int t = 0;
            double rotation = 0.0;
            // The radius sets both the ring of particles and the range within which players are
            // admitted.
            double radius = 4.0;

            @Override
            public void run() {
                ++t;
                List<Player> members = party.getOnlinePlayers();
                ParticleEffect.SPELL.display(leader, 1.5F, 1.5F, 1.5F, 0.25f, 10, loc, members);
                // Three particle points 120 degrees apart turn by 8 degrees each tick; loc is
                // shifted out to each point and back again because the same Location is reused by
                // the later distance checks.
                rotation += 8;
                for(int i = 0; i < 3; ++i) {
                    double radian = FastMath.toRadians(i * 120 + rotation);
                    loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    ParticleEffect.SPELL_INSTANT.display(leader, 0.1f, 0.7f, 0.1f, 0, 4, loc, members);
                    ParticleEffect.SPELL.display(leader, 0.1f, 0.7f, 0.1f, 0, 3, loc, members);
                    ParticleEffect.REVERSE_PORTAL.display(leader, 0.1f, 0.1f, 0.1f, 0.05f, 7, loc, members);
                    loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                }

                if(t % 5 == 0) {

                    // Shadows the outer list; from here on, players means only those within radius
                    // of the portal, and the leave check below relies on it.
                    List<Player> players = Utils.getNearbyPlayers(loc, radius);
                    for(Player p : players) {
                        if(party.getPlayerUUIDs().contains(p.getUniqueId())) {
                            Location ploc = p.getLocation().add(0, 1, 0);
                            // A member who fails the prerequisites is warned, knocked away from
                            // the portal and not admitted.
                            if(mShard.mPrerequisites != null && !mShard.mPrerequisites.prerequisiteMet(p, null)) {
                                FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.RED + "You do not meet the prerequisites to enter this Shard!");

                                ParticleEffect.CLOUD.display(p, 0.4f, 0.4f, 0.4f, 0.1f, 20, ploc, members);
                                ParticleEffect.REVERSE_PORTAL.display(p, 0.4f, 0.4f, 0.4f, 0.15f, 40, ploc, members);

                                for(Player mPlayer : party.getOnlinePlayers()) {
                                    mPlayer.playSound(ploc, Sound.ENTITY_GENERIC_BIG_FALL, 1.5f, 1.5f);
                                    mPlayer.playSound(ploc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.5f, 1.25f);
                                    mPlayer.playSound(ploc, Sound.ENTITY_ZOMBIE_INFECT, 1.5f, 1.75f);
                                }

                                Utils.KnockAway(loc, p, 0.5f);
                                continue;
                            }

                            // add returns true only the first time, so the entry announcement
                            // plays once per member until they leave.
                            if(membersInside.add(p.getUniqueId())) {
                                party.sendRawMessage(FormattedMessage.getMessage(p, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&e" + p.getName() + " &7has &aentered &7into the &fShard Portal!")));

                                for(Player mPlayer : party.getOnlinePlayers()) {
                                    mPlayer.playSound(ploc, Sound.ENTITY_PLAYER_LEVELUP, 1.5f, 1.25f);
                                    mPlayer.playSound(ploc, Sound.BLOCK_BEACON_ACTIVATE, 1.5f, 1.25f);
                                    mPlayer.playSound(ploc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1.25f);
                                }

                                ParticleEffect.SPELL.display(p, 0.4f, 0.4f, 0.4f, 1.0f, 30, ploc, members);
                                ParticleEffect.SPELL_INSTANT.display(p, 0.4f, 0.4f, 0.4f, 1.0f, 40, ploc, members);
                                ParticleEffect.REVERSE_PORTAL.display(p, 0.4f, 0.4f, 0.4f, 0.15f, 40, ploc, members);
                            }

                        }
                    }

                    // Each pass removes at most one member, because every removal is followed by
                    // break; if two members step out at once, the second is removed 5 ticks later.
                    Iterator<UUID> it = membersInside.iterator();
                    while(it.hasNext()) {
                        UUID next = it.next();
                        Player p = Bukkit.getPlayer(next);

                        // a member who went offline can no longer be looked up
                        if(p == null) {
                            it.remove();
                            break;
                        }

                        // A member is treated as having left when offline or no longer within
                        // radius of the portal.
                        if(!p.isOnline() || !players.contains(p)) {
                            party.sendRawMessage(FormattedMessage.getMessage(p, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&e" + p.getName() + " &7has &cleft &7the &fShard Portal!")));
                            Location loc = p.getLocation().add(0, 1, 0);
                            for(Player mPlayer : party.getOnlinePlayers()) {
                                mPlayer.getWorld().playSound(loc, Sound.BLOCK_BEACON_DEACTIVATE, 1.5f, 1.25f);
                                mPlayer.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 0.75f);
                                mPlayer.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 1.5f, 0.75f);
                            }

                            ParticleEffect.EXPLOSION_NORMAL.display(p, 0.4f, 0.4f, 0.4f, 0.06f, 20, loc, members);
                            ParticleEffect.REVERSE_PORTAL.display(p, 0.4f, 0.4f, 0.4f, 0.15f, 40, loc, members);

                            it.remove();
                            break;
                        }

                        if(!party.getPlayerUUIDs().contains(p.getUniqueId())) {
                            it.remove();
                            break;
                        }

                    }

                    // If nobody is left inside, even the leader, the portal stops and the whole
                    // instance is ended.
                    if(membersInside.isEmpty()) {
                        cancel();
                        party.sendRawMessage(FormattedMessage.getMessage(null, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&cThere were no party members in the Shard Portal, so the Shard Instance has been cancelled.")));
                        endInstance();
                        mRunnable = null;
                    } else if(membersInside.size() >= party.getOnlinePlayers().size() && t <= 960) {
                        t = 980;
                        party.sendRawMessage(FormattedMessage.getMessage(null, MessageFormat.SHARD, ChatColor.translateAlternateColorCodes('&', "&aAll party members present! Countdown initiated...")));
                    }
                }

                if(t >= 1000) {
                    // Seconds left, from the tick count; t = 1000 gives 10, t = 1180 gives 1, and
                    // the teleport happens at 1200, 60 seconds after opening when nobody speeds it
                    // up.
                    int time = 60 - t / 20;
                    for(UUID uuid : membersInside) {
                        Player p = Bukkit.getPlayer(uuid);
                        if(p != null && p.isOnline()) {
                            Location loc = p.getLocation();

                            // Extra sounds play at the first countdown tick; from t = 1100 a burst
                            // of effects follows every 20 ticks.
                            if(t == 1000 || (t % 20 == 0 && t >= 1100)) {
                                if(t == 1000) {
                                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 3, 1.35f);
                                    p.playSound(p.getLocation(), Sound.ENTITY_BLAZE_AMBIENT, 3, 1.5f);
                                }
                                p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 3, 1.25f);

                                ParticleEffect.SPELL_INSTANT.display(p, 0.4f, 5f, 0.4f, 1.0f, 75, loc, members);
                                ParticleEffect.SPELL.display(p, 0.4f, 5f, 0.4f, 1.0f, 75, loc, members);
                            }
                            if(t % 20 == 0) {
                                p.sendTitle("" + ChatColor.GREEN + ChatColor.UNDERLINE + time, "", 0, 10, 5);
                                p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 3, 1.0f);
                            }
                            ParticleEffect.SPELL.display(p, 0.4f, 5f, 0.4f, 0, 20, loc, members);
                        }
                    }
                }

                // At 1200 ticks the portal stops, the master's force-loaded chunks are forced
                // again in the copy, and every admitted member who is online is added.
                if(t >= 1200) {
                    cancel();
                    for (Chunk c : mMasterWorld.getForceLoadedChunks()) {
                        mWorld.setChunkForceLoaded(c.getX(), c.getZ(), true);
                        mWorld.loadChunk(c.getX(), c.getZ());
                    }
                    for(UUID uuid : membersInside) {
                        Player p = Bukkit.getPlayer(uuid);
                        if(p != null && p.isOnline()) {
                            addPlayer(p);
                        }
                    }
                    mRunnable = null;
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * A leading + or - means a change by that amount, and any other value replaces the field; "-3"
     * takes 3 away and "+3" adds 3.
     */
    public void changeField(String fieldId, String fieldChange) {
        boolean increment = false;
        int value;
        Integer fieldData;

        // Integer.parseInt accepts a leading sign, so both branches parse the same way; the flag
        // only decides between adding and replacing, and any non-numeric text throws
        // NumberFormatException.
        if(fieldChange.startsWith("+") || fieldChange.startsWith("-")) {
            increment = true;
            value = Integer.parseInt(fieldChange);
        } else {
            value = Integer.parseInt(fieldChange);
        }

        fieldData = mShardFields.get(fieldId);
        // A field with no value takes the parsed number even for a change, so "-3" on an unset
        // field stores -3.
        if(fieldData == null) {
            fieldData = value;
        } else if (increment) {
            fieldData += value;
        } else {
            fieldData = value;
        }
        mShardFields.put(fieldId, fieldData);

        // Each registered check sees the new value, and every match runs its components for every
        // player in the world.
        for(Shard.CheckShardField checkShardField : mShard.mOnFieldChange.keySet()) {
            if (checkShardField.checkField(fieldId, fieldData)) {
                List<QuestComponent> components = mShard.mOnFieldChange.get(checkShardField);
                for (Player player : mWorld.getPlayers()) {
                    for (QuestComponent component : components) {
                        component.doActionsIfPrereqsMet(Plugin.getInstance(), player, player);
                    }
                }
            }
        }

    }

    /**
     * Matches ids without regard to case, returns the first hit and null when none matches.
     */
    private ShardObjective getObjective(String id) {
        for(ShardObjective objective : mObjectives) {
            if(objective.getId().equalsIgnoreCase(id)) {
                return objective;
            }
        }
        return null;
    }

    public void changeObjective(String objectiveId, String fieldChange) {
        boolean increment = false;
        int value;

        if(fieldChange.startsWith("+") || fieldChange.startsWith("-")) {
            increment = true;
            value = Integer.parseInt(fieldChange);
        } else {
            value = Integer.parseInt(fieldChange);
        }

        // An unknown objective id is ignored without notice.
        ShardObjective objective = getObjective(objectiveId);
        if(objective == null)
            return;

        // Completion is read before the change so the objective's complete actions run only when
        // it goes from incomplete to complete.
        boolean complete = objective.isComplete();
        List<Player> players = mWorld.getPlayers();

        if(increment) {
            objective.increment(value, players);
        } else {
            objective.set(value, players);
        }

        // Only scoreboards still using a shard template are refreshed.
        for(Player p : players) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
            PlayerScoreboard scoreboard = data.mScoreboard;
            if(scoreboard.mTemplate instanceof ShardTemplate) {
                scoreboard.updateScoreboard();
            }
        }

        if(!complete && objective.isComplete()) {
            for(QuestComponent q : objective.getObjectiveCompletes()) {
                for(Player p : players) {
                    q.doActionsIfPrereqsMet(Plugin.getInstance(), p, p);
                }
            }
        }

        // Reached only when every objective is complete, which holds again on each later change,
        // so the completion actions below can run more than once.
        for (ShardObjective o : mObjectives) {
            if (!o.isComplete()) {
                return;
            }
        }

        // Without completion components, each player is messaged and sent out through the exit
        // path.
        if (!mShard.mOnComplete.isEmpty()) {
            for (QuestComponent q : mShard.mOnComplete) {
                for(Player p : players) {
                    q.doActionsIfPrereqsMet(Plugin.getInstance(), p, p);
                }
            }
        } else {
            for (Player player : players) {
                FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.WHITE + "Shard Instance complete! Exiting the Instance...");
                FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.WHITE + "Remind Sam to make a better exit for default exits lol");
                removePlayer(player, false, true);
            }
        }

    }

    public void setMusic(RPGSong song) {
        // Plays only when no song is set or its id differs, ignoring case; players who enter later
        // get mSong in addPlayer.
        if(mSong == null || !mSong.mId.equalsIgnoreCase(song.mId)) {
            mSong = song;
            for (Player player : mWorld.getPlayers()) {
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                data.mMusic.playForcedMusic(mSong);
            }
        }
    }

    public void triggerEvent(String id) {
        // The id is recorded before the lookup, so an id with no matching event is also used up;
        // every event with that id fires.
        if(mUsedEvents.contains(id)) return;
        mUsedEvents.add(id);
        for(ShardEvent event : mShard.getEvents()) {
            if(event.getId().equals(id)) {
                event.triggerEvent(this);
            }
        }
    }

    public Party getShardParty() {
        return mParty;
    }

    public World getInstanceWorld() {
        return mWorld;
    }

    public void sendShardMessage(String message) {
        // Nothing is sent once the world is unloaded or before it exists.
        if(isLoaded()) {
            for(Player player : mWorld.getPlayers()) {
                FormattedMessage.sendMessage(player, MessageFormat.SHARD, message);
            }
        }
    }

    /**
     * Receives the finished instance at the end of generateInstance, on the main thread, after the
     * tickers have started.
     */
    interface OnShardGenerated {
        void onShardGenerated(ShardInstance instance);
    }
}
