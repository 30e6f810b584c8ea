/*
 * Starts and stops the plug-in. onEnable works in a fixed order: it records the instance, writes
 * missing default files and reads config.json, builds every manager with this plug-in, has them
 * load their files, points ScriptedQuests' quest data at each player's PlayerData, reads the
 * config values that need loaded managers, and only then registers listeners and commands and
 * starts the cooldown runnable. onDisable writes back every loaded player's data, the content
 * tasks and every scene.
 */
package me.Ralvimex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import me.Ralvimex.abilities.core.AbilityManager;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.abilities.refactor.SkillListener;
import me.Ralvimex.abilities.refactor.SkillManager;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectileManager;
import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.actorsystem.SceneManager;
import me.Ralvimex.biomes.BiomeManager;
import me.Ralvimex.classes.logins.ClassLoginManager;
import me.Ralvimex.commands.*;
import me.Ralvimex.commands.cutscenes.CutsceneChoice;
import me.Ralvimex.commands.cutscenes.CutscenePlay;
import me.Ralvimex.commands.cutscenes.CutsceneProceed;
import me.Ralvimex.commands.cutscenes.RecordBodyAnimation;
import me.Ralvimex.commands.cutscenes.RecordCameraRotation;
import me.Ralvimex.cutscenes.CutsceneManager;
import me.Ralvimex.dungeons.rework.DungeonManager;
import me.Ralvimex.entities.EntityManager;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.enchantments.core.EnchantmentManager;
import me.Ralvimex.items.loot.LootChestManager;
import me.Ralvimex.items.loot.LootListener;
import me.Ralvimex.items.trades.TradeManager;
import me.Ralvimex.mobs.core.BossManager;
import me.Ralvimex.mobs.npcs.NPCManager;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.spawners.RPGSpawnerManager;
import me.Ralvimex.player.LoginPanning;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerDataManager;
import me.Ralvimex.player.PlayerListener;
import me.Ralvimex.player.death.DeathManager;
import me.Ralvimex.player.handbook.HandbookManager;
import me.Ralvimex.player.music.MusicManager;
import me.Ralvimex.player.music.RPGMusicPack;
import me.Ralvimex.player.parties.PartyManager;
import me.Ralvimex.player.quests.events.EventManager;
import me.Ralvimex.player.statuseffects.TemporaryStatusManager;
import me.Ralvimex.player.titles.TitleManager;
import me.Ralvimex.professions.RecipeManager;
import me.Ralvimex.shards.ShardManager;
import me.Ralvimex.tasks.ContentTaskManager;
import me.Ralvimex.tasks.TaskCommands;
import me.Ralvimex.tasks.filesystem.FilesCommand;
import me.Ralvimex.threads.ThreadManager;
import me.Ralvimex.utils.EntityHider;
import me.Ralvimex.utils.GlowingAPI;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuPageListener;
import me.Ralvimex.warps.WarpCommands;
import me.Ralvimex.warps.WarpManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: creates the managers, loads their files, registers the listeners and
 * commands. Managers reach each other through its public fields.
 */
public class Core extends JavaPlugin {

    /**
     * Set first thing in onEnable, so getInstance already returns this plug-in while the managers
     * are built and load their files; it is null before onEnable runs.
     */
    private static Core INSTANCE;

    /**
     * All of these are null until onEnable assigns them.
     */
    public EntityManager mEntityManager;
    public PlayerDataManager mPlayerManager;
    public TemporaryStatusManager mStatusManager;
    public CooldownManager mCooldowns;
    public AbilityManager mAbilityManager;
    public SkillManager mSkillManager_2;
    public ItemManager mItemManager;
    public EnchantmentManager mEnchantmentManager;
    public TradeManager mTradeManager;
    public LootChestManager mLootChestManager;
    public MobManager mMobManager;
    public BossManager mBossManager;
    public RPGSpawnerManager mSpawnerManager;
    public NPCManager mNPCManager;
    public PartyManager mPartyManager;
    public SceneManager mSceneManager;
    public CutsceneManager mCutsceneManager;
    public ContentTaskManager mContentTaskManager;
    public ShardManager mShardManager;
    public DungeonManager mDungeonManager;
    public WarpManager mWarpManager;
    public RecipeManager mRecipeManager;
    public MusicManager mMusicManager;
    public HandbookManager mHandbookManager;
    public DeathManager mDeathManager;
    public TitleManager mTitleManager;
    public ThreadManager mThreadManager;
    public EventManager mEventManager;
    public BiomeManager mBiomeManager;
    public ClassLoginManager mLoginManager;
    /**
     * Kept in a field, while SkillListener, SpecializedProjectileManager, LootListener and
     * MenuPageListener are registered and then held only by Bukkit.
     */
    public PlayerListener mPlayerListener;
    public LoginPanning mPanning;
    public EntityHider mHider;
    public GlowingAPI mGlowingAPI;

    /** Read from config.json in the data folder. */
    public String mServerName;
    public boolean mProxyData;
    public Location mSpawnBox;
    public RPGMusicPack mLoginMusicPack;

    /**
     * Returns null before onEnable has run.
     */
    public static Core getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEnable() {
        INSTANCE = this;
        // Read before any manager exists, so a config.json that cannot be read fails the enable
        // before anything else is built. The parsed object is held until the values further down
        // are taken from it.
        JsonObject config = loadConfig();

        // Construction order matters: a constructor that reads another manager's field finds null
        // for any manager assigned later in this list.
        mHider = new EntityHider(this);
        mGlowingAPI = new GlowingAPI();
        mThreadManager = new ThreadManager(this);
        mPlayerManager = new PlayerDataManager(this);
        mEntityManager = new EntityManager(this);
        mStatusManager = new TemporaryStatusManager(this);
        mCooldowns = new CooldownManager(this);
        mAbilityManager = new AbilityManager(this);
        mSkillManager_2 = new SkillManager(this);
        mItemManager = new ItemManager(this);
        mEnchantmentManager = new EnchantmentManager(this);
        mTradeManager = new TradeManager(this);
        mLootChestManager = new LootChestManager(this);
        mMobManager = new MobManager(this);
        mBossManager = new BossManager(this);
        mSpawnerManager = new RPGSpawnerManager(this);
        mNPCManager = new NPCManager(this);
        mPartyManager = new PartyManager(this);
        mSceneManager = new SceneManager(this);
        mCutsceneManager = new CutsceneManager(this);
        mContentTaskManager = new ContentTaskManager(this);
        mShardManager = new ShardManager(this);
        mDungeonManager = new DungeonManager(this);
        mWarpManager = new WarpManager(this);
        mRecipeManager = new RecipeManager(this);
        mMusicManager = new MusicManager(this);
        mHandbookManager = new HandbookManager(this);
        mDeathManager = new DeathManager(this);
        mTitleManager = new TitleManager(this);
        mEventManager = new EventManager(this);
        mBiomeManager = new BiomeManager(this);
        mLoginManager = new ClassLoginManager(this);

        // Runs only once every manager exists, so a load may use any other manager.
        loadFiles();

        // ScriptedQuests' prerequisites and actions read and change the quest data of the
        // player's character, which the quest book, the sidebar and the save read.
        Plugin.getInstance().mQuestManager.setQuestDataSource(player -> {
            // A player with no loaded PlayerData yields null here rather than an exception.
            PlayerData data = mPlayerManager.getPlayerData(player.getUniqueId());
            return data == null ? null : data.getQuestDataList();
        });

        // Gson's get returns null for a missing key, so each of these four reads throws and aborts
        // onEnable when its key is absent from config.json.
        mServerName = config.get("serverName").getAsString();
        mProxyData = config.get("proxyData").getAsBoolean();
        // The spawnBox string is resolved in the first world Bukkit lists.
        mSpawnBox = Utils.getLocation(config.get("spawnBox").getAsString(), true, Bukkit.getWorlds().get(0));
        // Runs after loadFiles, which has already called mMusicManager.loadMusicPacks.
        mLoginMusicPack = mMusicManager.getMusicPack(config.get("loginMusicPack").getAsString());
        // LoginPanning is handed the whole parsed config object.
        mPanning = new LoginPanning(this, config);

        mPlayerListener = new PlayerListener(this);
        // Registered after every file load and config value is in place. mBossManager is
        // registered as a listener too.
        registerListeners(mPlayerListener, new SkillListener(this), new SpecializedProjectileManager(this),
                new LootListener(this), new MenuPageListener(this), mBossManager);
        registerCommands();

        // Started last, so an exception anywhere earlier in onEnable leaves it unstarted.
        mCooldowns.initiateRunnable();
    }

    @Override
    public void onDisable() {
        // Each loaded player's data is written with a null argument. This happens before the
        // content tasks and the scenes are saved.
        for (PlayerData data : mPlayerManager.getAllData()) {
            data.saveData(null);
        }
        mContentTaskManager.saveTasks(false);
        for (Scene scene : mSceneManager.getScenes()) {
            mSceneManager.saveScene(scene, false);
        }
    }

    /**
     * Writes the default files (config.json, the login music pack) into the data folder the first
     * time, makes the players folder, then reads config.json.
     */
    private JsonObject loadConfig() {
        // The players folder is made even when config.json already exists; mkdirs does nothing if
        // the folder is there.
        new File(getDataFolder(), "players").mkdirs();
        // Both defaults are copied only when absent, so files edited in the data folder survive
        // restarts. Only config.json is read here.
        File file = saveDefault("config.json");
        saveDefault("music_packs/login.json");
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            // Wrapping the IOException in an unchecked exception fails onEnable with the file
            // named.
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /**
     * Copies the bundled resource at the same path when the file is missing. For example,
     * music_packs/login.json lands in the data folder's music_packs folder, whose parent folders
     * are made first. An existing file is left untouched and simply returned.
     */
    private File saveDefault(String path) {
        File file = new File(getDataFolder(), path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/" + path)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("Could not write " + file, e);
            }
        }
        return file;
    }

    /**
     * The loads run strictly in this order. Recipes, item modifiers, affixes and affix groups load
     * before loadItems and constructRecipes runs after it. Mob abilities, models, skins and skin
     * packs load before loadMobs. Put a new load after anything it looks up.
     */
    private void loadFiles() {
        mStatusManager.loadStatuses();
        mRecipeManager.loadRecipes();
        mItemManager.loadModifiers();
        mItemManager.loadAffixes();
        mItemManager.loadAffixGroups();
        mItemManager.loadItems();
        mRecipeManager.constructRecipes();
        mEnchantmentManager.loadAltars();
        mTradeManager.loadTrades();
        mLootChestManager.loadLootChests();
        mMobManager.loadMobAbilities();
        mMobManager.loadMobModels();
        mMobManager.loadSkins();
        mMobManager.loadSkinPacks();
        mMobManager.loadMobs();
        mSpawnerManager.loadSpawners();
        mNPCManager.loadNPCs();
        mSceneManager.loadScenes();
        mCutsceneManager.loadActors();
        mCutsceneManager.loadHeadAnimations();
        mCutsceneManager.loadBodyAnimations();
        mCutsceneManager.loadCameraRotations();
        mCutsceneManager.loadCutscenes();
        mContentTaskManager.loadTasks();
        mShardManager.loadShards();
        mDungeonManager.loadDungeons();
        mWarpManager.loadWarps();
        mMusicManager.loadMusic();
        mMusicManager.loadMusicPacks();
        mHandbookManager.loadEntries();
        mDeathManager.loadSafeSpots();
        mTitleManager.loadFiles();
        mEventManager.loadFiles();
        mBiomeManager.loadFiles();
        mLoginManager.loadClassLogins();
    }

    /**
     * Registers each listener with Bukkit under this plug-in, in argument order.
     */
    private void registerListeners(Listener... listeners) {
        for (Listener listener : listeners) {
            Bukkit.getPluginManager().registerEvents(listener, this);
        }
    }

    /**
     * Each command class registers itself through a static register call; ItemInfo and NightVision
     * take no plug-in argument.
     */
    private void registerCommands() {
        ActorSystemCommands.register(this);
        ApplyEffect.register(this);
        AttributeCommand.register(this);
        ClassCommand.register(this);
        CutsceneChoice.register(this);
        CutscenePlay.register(this);
        CutsceneProceed.register(this);
        Damage.register(this);
        Debug.register(this);
        EnchantRPGItem.register(this);
        EnterShard.register(this);
        FilesCommand.register(this);
        FormRoom.register(this);
        GenerateDungeon.register(this);
        GetItem.register(this);
        GiveXP.register(this);
        GrantTitle.register(this);
        Help.register(this);
        ItemInfo.register();
        ItemLock.register(this);
        JoinShard.register(this);
        LearnHandbook.register(this);
        LeaveShard.register(this);
        MainScoreboard.register(this);
        NightVision.register();
        PartyCommands.register(this);
        Played.register(this);
        ProfessionCommands.register(this);
        RecordBodyAnimation.register(this);
        RecordCameraRotation.register(this);
        Refine.register(this);
        RefreshChunks.register(this);
        ReloadAltar.register(this);
        ReloadBiomes.register(this);
        ReloadCutscenes.register(this);
        ReloadDungeons.register(this);
        ReloadEffects.register(this);
        ReloadEvents.register(this);
        ReloadHandbook.register(this);
        ReloadItems.register(this);
        ReloadLogins.register(this);
        ReloadLootChests.register(this);
        ReloadMobs.register(this);
        ReloadMusic.register(this);
        ReloadNPCs.register(this);
        ReloadSafeSpots.register(this);
        ReloadShards.register(this);
        ReloadSpawners.register(this);
        ReloadTrades.register(this);
        ResetDPS.register(this);
        Sidebar.register(this);
        Sit.register(this);
        SpawnMob.register(this);
        SpellCommand.register(this);
        TaskCommands.register(this);
        WarpCommands.register(this);
    }
}
