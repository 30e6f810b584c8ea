package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityCollection;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillCollection;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.classes.SkillMenu;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityBackItem;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.types.RPGClassItem;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGCurrency;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.death.DeathSafeSpot;
import me.Ralvimex.player.equipment.PlayerEquipment;
import me.Ralvimex.player.music.PlayerMusic;
import me.Ralvimex.player.music.RPGMusicPack;
import me.Ralvimex.player.options.PlayerOptions;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.scoreboards.CooldownTemplate;
import me.Ralvimex.player.scoreboards.DPSTemplate;
import me.Ralvimex.player.scoreboards.GeneralTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.statuseffects.StatusTemplate;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.titles.PlayerTitle;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuManager;
import me.Ralvimex.utils.menus.MenuPage;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.Gravity;
import net.citizensnpcs.trait.SkinTrait;
import net.citizensnpcs.util.PlayerAnimation;
import net.md_5.bungee.api.ChatColor;
import net.minecraft.network.protocol.game.PacketPlayOutScoreboardTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.ScoreboardTeam;
import net.minecraft.world.scores.ScoreboardTeamBase;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.map.MapView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Extends EntityData, which supplies the mStats, mExtraStats, mStatuses, shield, defense, killer
 * and name-tag state that the methods here read and write.
 */
public class PlayerData extends EntityData {
    /**
     * Rows are indexed by level - 1, so row 0 applies at level 1, and there are 14 rows. This
     * class reads column 0 as the XP needed to finish that level, sums columns 1 and 2 in the two
     * accumulative helpers, and announces column 4 on level-up. Characters above level 14 have no
     * row; getXPUntilNext, giveXP and updateXP each check for that case.
     */
    public static final int[][] LEVEL_INFO = new int[][]{ //      0 XP, 1 weapon points, 2 class points, 4 attribute points
        new int[]{100, 1, 0, 5, 2, 0, 0, 1, 3},
        new int[]{200, 1, 0, 6, 2, 1, 0, 1, 3},
        new int[]{350, 0, 1, 5, 2, 0, 0, 1, 4},

        new int[]{550, 1, 0, 6, 2, 1, 0, 1, 3},
        new int[]{825, 1, 0, 5, 2, 0, 0, 1, 3},
        new int[]{950, 0, 1, 6, 2, 1, 0, 1, 4},

        new int[]{1300, 1, 0, 5, 2, 0, 0, 1, 3},
        new int[]{1600, 1, 0, 6, 2, 1, 0, 1, 3},
        new int[]{1800, 2, 2, 6, 5, 0, 0, 3, 4},

        new int[]{2400, 1, 1, 11, 2, 2, 0, 1, 3},
        new int[]{2800, 0, 1, 11, 2, 2, 0, 0, 3},
        new int[]{3500, 1, 1, 11, 2, 2, 0, 1, 3},

        new int[]{4000, 0, 1, 11, 2, 2, 0, 0, 3},
        new int[]{4750, 1, 1, 11, 2, 2, 0, 1, 3}
    };

    /**
     * Sums column 1 over the first levels - 1 rows, which are the rows already completed at that
     * level. Example: levels = 3 adds rows 0 and 1, 1 + 1 = 2. A levels value of 1 or less returns
     * 0, and levels must be at most 15 to stay inside the table.
     */
    public static int getAccumulativeWeaponPoints(int levels) {
        int points = 0;
        for (int i = 0; i < levels - 1; i++) {
            points += LEVEL_INFO[i][1];
        }
        return points;
    }

    /**
     * Same walk over column 2. Example: levels = 10 adds rows 0 to 8, giving 0 + 0 + 1 + 0 + 0 + 1
     * + 0 + 0 + 2 = 4.
     */
    public static int getAccumulativeClassPoints(int levels) {
        int points = 0;
        for (int i = 0; i < levels - 1; i++) {
            points += LEVEL_INFO[i][2];
        }
        return points;
    }

    public static final int BASE_ALLOCABLE_ATTRIBUTES = 10;
    /**
     * Read by getAccumulativeAllocatablePoints. Every level grants ALLOCABLE_INCREASE_PER_LEVEL
     * points, except multiples of 10, which grant ALLOCABLE_INCREASE_POWER_SPIKE instead.
     */
    public static final int ALLOCABLE_INCREASE_PER_LEVEL = 5;
    public static final int ALLOCABLE_INCREASE_POWER_SPIKE = 10;

    /**
     * Looks up the class's share for the attribute and passes it on together with the level.
     * Callers in this class pass whole levels; getTotalBaseAttributes passes the synced one.
     */
    public static int getAccumulativeBaseAttribute(ClassType classType, AttributeStat attribute, double levels) {
        double distribution = classType.getAttributeDistribution(attribute);
        return getAccumulativeBaseAttribute(distribution, levels);
    }

    /**
     * Scales Utils.getEstimatedDPS(levels) by 0.08, 5 and 2.5, which multiply to about 1, so in
     * effect the estimate is rounded to a whole number. That number is multiplied by the class
     * share and rounded up. Example: an estimate of 37.4 with a share of 0.25 gives round(37.4) =
     * 37, then 37 × 0.25 = 9.25, then ceil gives 10. A share of 0 always yields 0.
     */
    public static int getAccumulativeBaseAttribute(double distribution, double levels) {
        double estimatedDPS = Utils.getEstimatedDPS(levels);
        return (int) Math.ceil(Math.round(estimatedDPS * 0.08 * 5 * 2.5) * distribution);
    }

    /**
     * Counts levels 1 through levels inclusive, at 5 points each and 10 on multiples of 10.
     * Example: levels = 12 gives eleven levels × 5 + 10 = 65. A value of 0 or less gives 0.
     * getAllocatedAttributes rescales allocations by the ratio of two of these totals.
     */
    public static int getAccumulativeAllocatablePoints(int levels) {
        int points = 0;
        for (int i = 1; i <= levels; i++) {
            if (i % 10 == 0) {
                points += ALLOCABLE_INCREASE_POWER_SPIKE;
            } else {
                points += ALLOCABLE_INCREASE_PER_LEVEL;
            }
        }
        return points;
    }

    /**
     * Returns BASE_MANA for any level and class, so the old and new mana figures that updateXP
     * compares are always equal.
     */
    public static int getAccumulativeMana(int levels, ClassType classType) {
        return BASE_MANA;
    }

    /**
     * Max health before a class is loaded, and the value getBaseHealth returns when there is no
     * ClassData.
     */
    public static final int BASE_HEALTH = 50;
    public static final int BASE_MANA = 1000;
    public final Player mPlayer;
    /**
     * Set by loadData and cleared at the end of the welcome sequence in loadBaseData or
     * loadData(JsonObject). While it is true, calculateStatsCooldown does nothing beyond clearing
     * stats, and saveData returns without writing.
     */
    public boolean mLoading = false;
    /**
     * Like mLoading, makes calculateStatsCooldown skip everything after the clearing step.
     */
    public boolean mLoadingClass = false;
    /**
     * Counts login-screen ticks on which title.increment() returned false in initiateRunnable.
     * From 600 on, the login titles shrink and the resume prompt grows instead.
     */
    public int mAFKLoginTime = 0;
    /**
     * Both values are recomputed from the equipment in applyStats, where mMaxHealth is floored at
     * 1. They are the divisors in updateAbsorptionPercentage and updateMana.
     */
    public int mMaxHealth;
    public int mMaxMana;
    /**
     * Player head owned by this player, built once in the constructor; getHead hands out clones of
     * it.
     */
    private final ItemStack mHead;
    /**
     * calculateStatsCooldown moves the previous main-hand item into mMainBackItem when the held
     * weapon changes, and can move the offhand equipment into mOffBackItem. logout empties both.
     */
    private final EntityBackItem mMainBackItem;
    private final EntityBackItem mOffBackItem;
    /**
     * mOffHand is flagged as the off hand in the constructor. The main slot's weapon decides
     * attack parameters, knockback, the casting level check and the bow arrow icon.
     */
    public WeaponSlot mMainHand;
    public WeaponSlot mOffHand;
    /**
     * Coin total in the unit the purse lore calls Silver (1:1). attemptCoinage adds to it,
     * updateCoinPurse renders it, and logout resets it to 0.
     */
    public int mCoins;
    /**
     * Points the player allocated per attribute, before any level-sync scaling. Read through
     * getAllocatedAttributes, which treats a missing key as 0.
     */
    private final Map<AttributeStat, Integer> mAttributes = new HashMap<>();
    /**
     * Kept as a double so that regeneration amounts which include stat values are not rounded. The
     * action bar shows it truncated to an int.
     */
    private double mMana;
    /**
     * True during the casting window opened by beginCasting; mShifted records that the cast began
     * while sneaking. Both shape the combo prompt in the action bar, and both are cleared when the
     * cast timer fires and on death.
     */
    public boolean mCasting = false;
    public boolean mShifted = false;
    public ClassType mClass = ClassType.WARRIOR;
    /**
     * Raised by startOffhandCheck and lowered by its timer after 3 ticks, unless it is cleared
     * before then.
     */
    public boolean mBlockNextMainSwing = false;
    /**
     * The active character. A null value means logged out (see isLoggedIn), and many getters then
     * fall back to defaults such as level 1, XP 0 or an empty title list.
     */
    public ClassData mClassData;
    /**
     * Every character of the account. loadClass keeps the list sorted by mId, and save renumbers
     * the ids 0..n-1 in list order.
     */
    public List<ClassData> mClasses = new ArrayList<>();
    /**
     * Live enchantments keyed by id. registerEnchantment adds an id to mTempEnchantments during a
     * stat pass, and calculateStatsCooldown destroys and drops any entry whose id was not added in
     * that pass.
     */
    public Map<String, RPGEnchantment> mEnchantments = new HashMap<>();
    private final Set<String> mTempEnchantments = new HashSet<>();
    private final Map<WeaponType, SkillPalette> mSkillPalettes = new HashMap<>();
    private SkillPalette mSkillPalette = null;
    /**
     * Built for WARRIOR in the constructor and never replaced. Palettes, stances, active skills
     * and skill points are all reached through it.
     */
    private SkillCollection mSkillCollection;
    public String mMiddleMessage = "";
    /**
     * Text appended to the action bar every tick. failCast, setLastCast and setRecast set it, and
     * a 60-tick mLastCastRunnable empties it again.
     */
    private String mLastSpellCasted = "";
    private List<QuestData> mQuestData = new ArrayList<>();
    private List<PlayerTimerData> mTimerData = new ArrayList<>();
    private Set<String> mGuidebookEntries = new HashSet<>();
    private Set<String> mMusicDiscoveries = new HashSet<>();
    private Map<ProfessionType, ProfessionData> mProfessions = new HashMap<>();
    public PlayerScoreboard mScoreboard;
    public PlayerOptions mOptions;
    public PlayerMusic mMusic;
    public PlayerMount mMount = null;
    /**
     * Set from the tracking menu. Every 35 ticks initiateRunnable draws a particle trail toward
     * this player, and it clears the field once they are offline, in another world or within 8
     * blocks.
     */
    public Player mTrackedPlayer = null;
    /**
     * Charged-attack meter shown as a yellow boss bar with 10 segments. The constructor resets it
     * and shows it to the player; resetChargedAttack resets it again.
     */
    public ChargeBar mRightClickBar = new ChargeBar(20, Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Charged Attack Meter" + Utils.getColor("#fcad03") + "]", BarColor.YELLOW, BarStyle.SEGMENTED_10));
    public DamageRecorder mDamageRecorder;
    public Location mInstanceOrigin = null;
    /**
     * The Citizens corpse NPC while the player is dead; isDead() is exactly mBody != null. death()
     * sets it one tick after it is called, and revive, respawn or logout clear it.
     */
    public NPC mBody = null;
    public List<String> mZones = new ArrayList<>();
    /**
     * The zone whose music packs playZoneMusic and the combat timer choose from.
     */
    public ZoneInfo mZone = null;
    /**
     * Ends casting after 60 ticks; resetCastSlot cancels it early.
     */
    private BukkitRunnable mCastRunnable = null;
    private BukkitRunnable mLastCastRunnable = null;
    private BukkitRunnable mOffHandRunnable = null;
    /**
     * Non-null for 15 ticks after a first triggerDropTimer call, which is how a second call
     * detects a double press.
     */
    private BukkitRunnable mDropRunnable = null;
    public BukkitRunnable mChargeAttackRunnable = null;
    public BukkitRunnable mCombatRunnable = null;
    /**
     * The profile's textures value and signature when the profile has them; otherwise both stay
     * null.
     */
    public String mSkinData;
    public String mSkinSignature;
    public Location mPreviousWarp = null;
    private PlayerDataBuilder mBuilder = null;
    /**
     * Warning shown if no proxy reply arrives within 100 ticks of loadData. The first loadBaseData
     * or loadLocalData call cancels it and sets it to null.
     */
    private BukkitRunnable mProxyDataRunnable = null;
    /**
     * Selected target. The field keeps the entity even while getTarget hides it for being more
     * than 64 blocks away in the same world.
     */
    private LivingEntity mTarget;
    /**
     * Green boss bar created with the charged-attack title; updateTargetBar replaces that title
     * with the target's name and health.
     */
    public BossBar mTargetBar = Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Charged Attack Meter" + Utils.getColor("#fcad03") + "]", BarColor.GREEN, BarStyle.SEGMENTED_10);
    private final List<UUID> mTargetedBy = new ArrayList<>();
    /**
     * Non-null while level-synced; getSyncedLevel then reads its level instead of the class level.
     */
    private LevelSyncData mLevelSync;
    /**
     * The hotbar slot held before beginCasting moved the player to slot 8, or -1 when no cast has
     * moved them.
     */
    private int mOriginalSlot = -1;
    /**
     * Two-tick windows opened by resetCastSlot. The matching removeIgnore method reports whether a
     * window is open and closes it.
     */
    private BukkitTask mIgnoreSwitchRunnable = null;
    private BukkitTask mIgnoreDropRunnable = null;
    private BukkitTask mIgnoreAnimRunnable = null;
    public boolean mSaving = false;
    // Misc
    private BukkitRunnable mRunnable;
    /**
     * XP queued by giveXP that mRunnable has not yet dripped into the class.
     */
    private int mXpGive;
    /**
     * Party members whose health was at or below the LOW_HEALTH_GLOW option when last checked.
     * updateLowHPGlows makes them glow for this player until they recover or go offline.
     */
    private Set<UUID> mLowHP = new HashSet<>();
    private int mBowChargeTime = 0;
    // Old ability system
    public AbilityCollection mAbilities = new AbilityCollection(new ArrayList<>());
    public PlayerShield mShield = new PlayerShield();
    /**
     * Weight of the held weapons against what the class can carry; a shield cannot be raised while
     * overweight.
     */
    public int mWeaponWeight = 0;
    public int mMaxWeaponWeight = 0;

    public PlayerData(Core plugin, Player player) {
        super(plugin, player, null);
        this.mPlayer = player;
        this.mName = this.mPlayer.getName();
        // Head item owned by this player. getHead hands out clones of it, for example for the
        // tracking menu.
        this.mHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) this.mHead.getItemMeta();
        meta.setOwningPlayer(this.mPlayer);
        this.mHead.setItemMeta(meta);
        // Until a class loads, health and mana use the base constants, and mana starts full.
        this.mMaxHealth = BASE_HEALTH;
        this.mMaxMana = BASE_MANA;
        this.mMana = mMaxMana;

        this.mMainHand = new WeaponSlot();
        this.mOffHand = new WeaponSlot();
        this.mOffHand.mOffhand = true;

        this.mScoreboard = new PlayerScoreboard(plugin, player);
        this.mOptions = new PlayerOptions(player);
        this.mMusic = new PlayerMusic(plugin, player);
        this.mDamageRecorder = new DamageRecorder(plugin, player);

        player.setCollidable(false);

        // Base values below the vanilla attribute minimums are clamped, so modifiers on held items
        // or worn armor still add up to no vanilla attack damage, armor or toughness. A knockback
        // resistance of 10 is above the vanilla cap of 1, so vanilla knockback is fully resisted.
        this.mPlayer.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(-50.0);
        this.mPlayer.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(-30.0);
        this.mPlayer.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).setBaseValue(-30.0);
        this.mPlayer.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(10.0);
        this.mPlayer.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.1);
        this.mPlayer.getAttribute(Attribute.GENERIC_ATTACK_SPEED).setBaseValue(20.0);
        this.mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(this.mMaxHealth);
        this.mPlayer.setHealth(this.mMaxHealth);
        this.mPlayer.setAbsorptionAmount(0);
        // With a health scale of 20, the client shows mMaxHealth as ten hearts however large the
        // value is. updateAbsorptionPercentage scales absorption to the same 20.
        this.mPlayer.setHealthScale(20d);
        this.mPlayer.addScoreboardTag("player");

        this.mRightClickBar.reset();
        this.mRightClickBar.getBossBar().addPlayer(player);

        // Skin Data
        GameProfile gameProfile = ((CraftPlayer) this.mPlayer).getProfile();
        Property skinProperty = null;
        PropertyMap propertyMap = gameProfile.getProperties();
        // getProperties is a multimap. Only the first textures entry is kept, and both skin fields
        // stay null when the profile has no such entry.
        if (propertyMap.containsKey("textures")) {
            skinProperty = propertyMap.get("textures").iterator().next();
        }
        if (skinProperty != null) {
            this.mSkinData = skinProperty.getValue();
            this.mSkinSignature = skinProperty.getSignature();
        }

        // A WARRIOR collection exists from the start, so getSkillCollection never returns null,
        // even before a class is loaded.
        mSkillCollection = new SkillCollection(mPlugin, mPlayer, ClassType.WARRIOR, null);
        this.mMainBackItem = new EntityBackItem(this.mPlayer);
        this.mOffBackItem = new EntityBackItem(this.mPlayer);
    }

    public Player getPlayer() {
        return this.mPlayer;
    }

    public PlayerTitle getTitle() {
        return this.mClassData != null ? this.mClassData.getTitle() : null;
    }

    /**
     * Requires a loaded class. Rewrites the name tag so that other players see the new title at
     * once.
     */
    public void setTitle(PlayerTitle title) {
        this.mClassData.setTitle(title);
        this.updateNameTag();
    }

    public List<PlayerTitle> getTitles() {
        return this.mClassData != null ? this.mClassData.getTitles() : new ArrayList<>();
    }

    /**
     * Returns false for an id that is already owned or that mTitleManager does not know; otherwise
     * adds the title through getTitles().
     */
    public boolean addTitle(String titleId) {
        for (PlayerTitle title : this.getTitles()) {
            if (title.getId().equals(titleId)) return false;
        }
        PlayerTitle title = this.mPlugin.mTitleManager.getTitle(titleId);
        if (title != null) {
            this.getTitles().add(title);
            return true;
        }
        return false;
    }

    public PlayerEquipment getEquipment() {
        return this.mClassData != null ? this.mClassData.getEquipment() : null;
    }

    public ClassType getClassType() {
        return this.mClassData != null ? this.mClassData.getClassType() : null;
    }

    @Override
    public int getLevel() {
        // The real class level, ignoring level sync; getSyncedLevel gives the effective level.
        return this.mClassData != null ? this.mClassData.mLevel : 1;
    }

    public int getSyncedLevel() {
        // Needs mClassData when not synced. Example: synced to 5 at class level 12, this returns
        // 5.
        return this.mLevelSync != null ? this.mLevelSync.getLevel() : this.mClassData.mLevel;
    }

    /**
     * Has no effect while already synced, so changing the sync level needs resetSyncedLevel first.
     * After syncing, the vanilla level number shows the synced level, stats are recomputed, and
     * over-level items are passed through updateInventorySync.
     */
    public void setSyncedLevel(int level) {
        if (this.mLevelSync == null) {
            this.mLevelSync = new LevelSyncData(level, null);
            this.updateXP();
            this.calculateStats();
            this.updateInventorySync();
        }
    }

    /**
     * Mirror of setSyncedLevel; does nothing when not synced.
     */
    public void resetSyncedLevel() {
        if (this.mLevelSync != null) {
            this.mLevelSync = null;
            this.updateXP();
            this.calculateStats();
            this.updateInventorySync();
        }
    }

    public boolean isLevelSynced() {
        return this.mLevelSync != null;
    }

    public EntityBackItem getMainBackItem() {
        return this.mMainBackItem;
    }

    public EntityBackItem getOffBackItem() {
        return this.mOffBackItem;
    }

    public void hideBackItems() {
        this.mMainBackItem.hideBackWeapon();
        this.mOffBackItem.hideBackWeapon();
    }

    public void showBackItems() {
        this.mMainBackItem.showBackWeapon();
        this.mOffBackItem.showBackWeapon();
    }

    public Object getOption(RPGOption option) {
        return mOptions.getOptionValue(option);
    }

    @Override
    public AttackParameters getAttackParameters() {
        AttackParameters parameters = null;
        // Returns null while the main hand holds no weapon.
        if (this.mMainHand.getWeapon() != null) {
            parameters = this.mMainHand.getWeapon().getAttackParameters();
        }
        return parameters;
    }

    public void playZoneMusic() {
        this.playZoneMusic(this.mZone);
    }

    /**
     * With no zone the music stops. In combat the zone's combat pack is preferred, then its
     * ambience pack, then silence. Out of combat only the ambience pack is tried.
     */
    public void playZoneMusic(ZoneInfo info) {
        if (info == null) {
            this.mMusic.clearMusic();
            return;
        } else {
            if (this.isInCombat()) {
                RPGMusicPack musicPack = this.mPlugin.mMusicManager.getMusicPack(info.mCombatMusicPack);
                if (musicPack != null) {
                    this.mMusic.playCombatMusicPack(musicPack);
                } else {
                    musicPack = this.mPlugin.mMusicManager.getMusicPack(info.mAmbienceMusicPack);
                    if (musicPack != null) {
                        this.mMusic.playAmbientMusicPack(musicPack);
                    } else {
                        this.mMusic.clearMusic();
                    }
                }
            } else {
                RPGMusicPack musicPack = this.mPlugin.mMusicManager.getMusicPack(info.mAmbienceMusicPack);
                if (musicPack != null) {
                    this.mMusic.playAmbientMusicPack(musicPack);
                } else {
                    this.mMusic.clearMusic();
                }
            }
        }
    }

    /**
     * The old target's EntityData forgets this player first, so its targeted-by list stays correct
     * when switching. The new entity is stored even when it has no EntityData; only the bar,
     * sounds and registration depend on that lookup.
     */
    public void setTarget(LivingEntity entity) {
        if (this.mTarget != null) {
            EntityData entityData = this.mPlugin.mEntityManager.getEntityData(this.mTarget);
            if (entityData != null) {
                entityData.removeTargetedBy(this.mPlayer.getUniqueId());
            }
        }
        this.mTarget = entity;
        if (this.mTarget == null) {
            this.mTargetBar.setVisible(false);
            this.mTargetBar.removePlayer(this.mPlayer);
            this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2, 1.75f);
        } else {
            EntityData entityData = this.mPlugin.mEntityManager.getEntityData(entity);
            if (entityData != null) {
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&2Targeted &a" + entityData.getName()));
                this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2, 2f);
                this.mTargetBar.addPlayer(this.mPlayer);
                entityData.addTargetedBy(this.mPlayer.getUniqueId());
                this.mTargetBar.setColor(BarColor.WHITE);
                // Flashes the bar white for two ticks, then turns it back to green.
                Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                    this.mTargetBar.setColor(BarColor.GREEN);
                }, 2L);
                this.updateTargetBar();
            } else {
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.WARNING, ChatColor.RED + "Invalid target...");
                this.mTargetBar.setVisible(false);
                this.mTargetBar.removePlayer(this.mPlayer);
                this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2, 1.75f);
            }
        }
    }

    /**
     * Hides, without clearing, a target that is in the same world and more than 64 blocks away. A
     * target in another world is still returned.
     */
    public LivingEntity getTarget() {
        if (this.mTarget != null && this.mTarget.getWorld().equals(mEntity.getWorld()) && this.mTarget.getLocation().distance(mEntity.getLocation()) > 64) {
            return null;
        }
        return this.mTarget;
    }

    /**
     * Progress is health over max health; for example, 30 of 120 gives 0.25. The title switches to
     * the Dead form when the target's EntityData reports it dead. Nothing happens when there is no
     * target.
     */
    public void updateTargetBar() {
        if (this.mTarget != null) {
            this.mTargetBar.setProgress(this.mTarget.getHealth() / this.mTarget.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            this.mTargetBar.setVisible(true);
            EntityData data = this.mPlugin.mEntityManager.getEntityData(this.mTarget);
            if (!data.isDead()) {
                this.mTargetBar.setTitle(ChatColor.translateAlternateColorCodes('&', "&a&l" + data.getName() + ": " +
                    Utils.getHealthColor(this.mTarget.getHealth(), this.mTarget.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) +
                    (int) Math.ceil(this.mTarget.getHealth()) + "/" + (int) this.mTarget.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() + " \u2764"));
            } else {
                this.mTargetBar.setTitle(ChatColor.translateAlternateColorCodes('&', "&a&l" + data.getName() + this.mTarget.getName() + ": " +
                    Utils.getHealthColor(this.mTarget.getHealth(), this.mTarget.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) + " &4Dead"));
            }
        }
    }

    @Override
    public boolean isDead() {
        return this.mBody != null;
    }

    /**
     * Restarts a poll every 5 ticks. The counter t grows by 5 per poll, and any poll while
     * isInCombat() is true zeroes it and records damage. The timer therefore ends 75 ticks after
     * the last in-combat poll. When it ends, the recorder is reset, a DPS scoreboard is refreshed
     * and, with COMBAT_MUSIC on, the zone's ambience pack replaces the combat music.
     */
    public void triggerCombatTimer() {
        if (mCombatRunnable != null) {
            mCombatRunnable.cancel();
            mCombatRunnable = null;
        }
        mCombatRunnable = new BukkitRunnable() {
            int t = 0;
            public void run() {
                if (isInCombat()) {
                    t = 0;
                    mDamageRecorder.record();
                }
                t = t + 5;
                if (t >= 80) {
                    this.cancel();
                    mDamageRecorder.reset();
                    if (mScoreboard.mTemplate instanceof DPSTemplate) {
                        mScoreboard.updateScoreboard();
                    }
                    mCombatRunnable = null;
                    if ((boolean) getOption(RPGOption.COMBAT_MUSIC)) {
                        ZoneInfo zoneInfo = mZone;
                        if (zoneInfo != null) {
                            RPGMusicPack musicPack = mPlugin.mMusicManager.getMusicPack(zoneInfo.mAmbienceMusicPack);
                            // The combat music is saved only when a combat pack is playing, before
                            // the ambience pack takes over.
                            if (mMusic.mCombatMusicPack != null) mMusic.saveCombatMusic();
                            if (musicPack != null) {
                                mMusic.playAmbientMusicPack(musicPack);
                            } else {
                                mMusic.clearMusic();
                            }
                        }
                    }
                }
            }
        };
        mCombatRunnable.runTaskTimer(mPlugin, 0, 5L);
    }

    /**
     * Returns true when called again within 15 ticks of the previous call, and clears the window;
     * otherwise it opens a new window and returns false. Example: calls at tick 0, 10 and 30
     * return false, true and false.
     */
    public boolean triggerDropTimer() {
        if (mDropRunnable != null) {
            mDropRunnable.cancel();
            mDropRunnable = null;
            return true;
        }
        mDropRunnable = new BukkitRunnable() {
            public void run() {
                mDropRunnable = null;
            }
        };
        mDropRunnable.runTaskLater(mPlugin, 15L);
        return false;
    }

    public boolean isCombatTimerActive() {
        return mCombatRunnable != null;
    }

    public ItemStack getHead() {
        return mHead.clone();
    }

    /**
     * Does nothing unless dead. Restores adventure mode, sets the given health and mana, and moves
     * the player to the body. Clearing mBody at the end also lets the body's tick task remove its
     * name stand on its next run.
     */
    public void revive(Player resurrecter, double health, int mana) {
        if (mBody != null) {
            this.mPlayer.setGameMode(GameMode.ADVENTURE);
            this.mPlayer.setHealth(health);
            setMana(mana);
            Location newLoc = mBody.getEntity().getLocation();
            this.mPlayer.teleport(newLoc, true);
            this.mPlayer.playSound(newLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
            this.mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1);
            this.mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 2f);
            ParticleEffect.SPELL_INSTANT.display(resurrecter, 0.4f, 0.4f, 0.4f, 1.0f, 50, newLoc, 40);
            ParticleEffect.CRIT_MAGIC.display(resurrecter, 0f, 0.4f, 0f, 0.4f, 40, newLoc, 40);
            ParticleEffect.END_ROD.display(resurrecter, 0f, 0f, 0f, 0.225f, 80, newLoc, 40);
            if (resurrecter != null) this.mPlayer.sendMessage(ChatColor.GREEN + "You have been resurrected by " + resurrecter.getName() + "!");
            mBody.destroy();
            mBody = null;
        }
    }

    public void respawn(Location respawnLoc) {
        this.respawn(respawnLoc, null);
    }

    /**
     * Does nothing unless dead. The corpse is destroyed and mBody cleared before the teleport
     * starts, so the death tick task stops and removes its name stand. Everything else runs once
     * the teleport future completes.
     */
    public void respawn(Location respawnLoc, Runnable onRespawn) {
        if (this.mBody != null) {
            // The body's location and world are captured before the corpse is destroyed, for the
            // departure effects.
            Location loc = this.mBody.getEntity().getLocation();
            World world = loc.getWorld();
            Location newLoc = respawnLoc.clone();
            this.mBody.destroy();
            this.mBody = null;

            this.mPlayer.teleportAsync(newLoc).thenApply((result) -> {
                world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 2f);
                world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1);
                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0f, 0f, 0f, 0.75f, 70, loc, 40);
                ParticleEffect.END_ROD.display(mPlayer, 0f, 0f, 0f, 0.225f, 80, loc, 40);
                // Particle column rising 0.25 blocks per tick for 30 ticks, 7.5 blocks in all,
                // from where the body lay.
                new BukkitRunnable() {
                    Location l = loc.clone();
                    int t = 0;
                    public void run() {
                        t++;
                        l.add(0, 0.25, 0);
                        ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.2f, 0.2f, 0.2f, 1.0f, 4, l, 40);
                        if (t >= 30) {
                            this.cancel();
                            world.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1);
                            world.playSound(l, Sound.BLOCK_FIRE_EXTINGUISH, 1, 1);
                            ParticleEffect.CRIT_MAGIC.display(mPlayer, 0f, 0f, 0f, 0.75f, 70, l, 40);
                            ParticleEffect.END_ROD.display(mPlayer, 0f, 0f, 0f, 0.225f, 80, l, 40);
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
                this.mPlayer.setGameMode(GameMode.ADVENTURE);
                // death() set fly speed 0 to hold the spectator still; 0.1 is restored here.
                this.mPlayer.setFlySpeed(0.1f);
                Utils.healEntity(this.mPlayer, this.mMaxHealth);
                // Adds 50 mana on top of whatever remained, capped at mMaxMana.
                updateMana(50);
                this.mPlayer.playSound(newLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.85f);
                this.mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1);
                this.mPlayer.getWorld().playSound(newLoc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 2f);
                ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 50, newLoc, 40);
                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0f, 0.4f, 0f, 0.4f, 40, newLoc, 40);
                ParticleEffect.END_ROD.display(mPlayer, 0f, 0f, 0f, 0.225f, 80, newLoc, 40);
                this.mPlayer.sendMessage(ChatColor.GREEN + "You have respawned! Welcome back.");
                // Every active skill gets its full charges back on respawn.
                for (Skill skill : this.mSkillCollection.getActiveSkills()) {
                    skill.setCharges(skill.getMaxCharges());
                }
                this.mPlugin.mCooldowns.updateCooldowns(this.mPlayer, -9999999, true);
                // Runs the quest plugin's death handling, then every on-death component of the
                // player's current shard whose prerequisites are met.
                Plugin.getInstance().mDeathManager.runDeaths(Plugin.getInstance(), this.mPlayer);
                ShardInstance instance = this.mPlugin.mShardManager.getShard(this.mPlayer);
                for (QuestComponent component : instance.mShard.mOnDeath) {
                    component.doActionsIfPrereqsMet(Plugin.getInstance(), this.mPlayer, this.mPlayer);
                }
                // onRespawn runs last, after all of the state above is restored.
                if (onRespawn != null) onRespawn.run();
                return result;
            });
        }
    }

    /**
     * The kill message names mKillerData when it is set and goes to every player within 50 blocks.
     */
    public void death() {
        if (mBody == null) {
            String message = ChatColor.RED + this.mPlayer.getName() + ChatColor.GOLD + " has fallen...";
            if (mKillerData != null) message = ChatColor.RED + this.mPlayer.getName() + ChatColor.GOLD + " was slain by " + ChatColor.DARK_RED + this.mKillerData.mName + ".";
            for (Player player : Utils.getNearbyPlayers(this.mPlayer.getLocation(), 50)) {
                FormattedMessage.sendMessage(player, MessageFormat.WARNING, message);
            }

            // Any channelled skill is cancelled and the casting state dropped, so the hotbar
            // returns to the slot saved before the cast.
            if (this.getSkillCollection().getSkillPalette() != null) this.getSkillCollection().getSkillPalette().cancelChannel();
            this.mCasting = false;
            this.mShifted = false;
            this.resetCastSlot();

            World world = this.mPlayer.getWorld();
            NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");

            Location loc = this.mPlayer.getLocation();

            // A small, invisible, gravity-free marker stand 1.25 blocks up carries the [Dead]
            // name. The body tick task below keeps it over the corpse.
            ArmorStand nameStand = loc.getWorld().spawn(loc.clone().add(0.0, 1.25, 0.0), ArmorStand.class,
                armorStand -> {
                    armorStand.setMarker(true);
                    armorStand.setVisible(false);
                    armorStand.setGravity(false);
                    armorStand.setInvulnerable(true);
                    armorStand.setSmall(true);
                    armorStand.setCustomName(Utils.getColor("#cc0000") + "[Dead] " + ChatColor.RED + this.mPlayer.getName());
                    armorStand.setCustomNameVisible(true);
                    armorStand.addScoreboardTag("RemoveOnEnableTag");
                }
            );
            this.mPlugin.mHider.hideEntity(mPlayer, nameStand);
            PlayerData data = this;
            // Body setup waits one tick. The loc field is initialized when this runnable is
            // created, so the corpse spawns where the player died.
            new BukkitRunnable() {
                Location loc = mPlayer.getLocation();

                public void run() {
                    npc.setProtected(true);
                    npc.data().setPersistent("nameplate-visible", false);
                    GameProfile gp = ((CraftPlayer) mPlayer).getProfile();
                    PropertyMap pm = gp.getProperties();
                    // The corpse skin is copied from the profile's first textures property, so the
                    // profile must have one.
                    com.mojang.authlib.properties.Property property = pm.get("textures").iterator().next();
                    SkinTrait skinTrait = npc.getTrait(SkinTrait.class);
                    skinTrait.setSkinPersistent(mPlayer.getName(), property.getSignature(), property.getValue());
                    Gravity gravity = npc.getTrait(Gravity.class);
                    gravity.setEnabled(false);
                    // The corpse wears copies of the player's armor and both hand items, read at
                    // setup time.
                    Equipment equipment = npc.getTrait(Equipment.class);
                    EntityEquipment playerEquips = mPlayer.getEquipment();
                    equipment.set(Equipment.EquipmentSlot.BOOTS, playerEquips.getBoots());
                    equipment.set(Equipment.EquipmentSlot.LEGGINGS, playerEquips.getLeggings());
                    equipment.set(Equipment.EquipmentSlot.CHESTPLATE, playerEquips.getChestplate());
                    equipment.set(Equipment.EquipmentSlot.HELMET, playerEquips.getHelmet());
                    equipment.set(Equipment.EquipmentSlot.HAND, playerEquips.getItemInMainHand());
                    equipment.set(Equipment.EquipmentSlot.OFF_HAND, playerEquips.getItemInOffHand());
                    npc.spawn(loc);
                    new BukkitRunnable() {
                        public void run() {
                            Player playerNPC = (Player) npc.getEntity();
                            // The sleep pose is played one tick after the NPC spawns.
                            PlayerAnimation.SLEEP.play(playerNPC);
                        }
                    }.runTaskLater(mPlugin, 1L);
                    // Spectator mode with zero fly speed keeps the player at the body.
                    // initiateRunnable also teleports them back whenever they drift more than a
                    // block away.
                    mPlayer.setGameMode(GameMode.SPECTATOR);
                    mPlayer.setFlySpeed(0f);
                    mBody = npc;
                    mCasting = false;
                    // Per-tick body task. It ends and removes the name stand once mBody is
                    // cleared, keeps the stand over the body, warns at 600 ticks (30 s) and at
                    // 1200 ticks (60 s) respawns the player at the nearest death safe spot, or at
                    // the world spawn when none is found.
                    new BukkitRunnable() {
                        int t = 0;
                        public void run() {
                            if (mBody == null) {
                                this.cancel();
                                nameStand.remove();
                                return;
                            }
                            t = t + 1;
                            mPlayer.setFlySpeed(0f);
                            if (t == 600) {
                                mPlayer.playSound(mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                                FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "You will naturally respawn in 30 seconds...");
                            }
                            if (mBody != null) {
                                Location loc = mBody.getEntity().getLocation();
                                nameStand.teleport(loc.clone().add(0.0, 1.25, 0.0), true);
                            }
                            // respawn clears mBody, so the check at the top ends this task on its
                            // next run.
                            if (t >= 1200 && mBody != null) {
                                DeathSafeSpot safeSpot = mPlugin.mDeathManager.findNearestSafeSpot(data, mPlayer.getLocation());
                                if (safeSpot != null) {
                                    respawn(safeSpot.mLoc);
                                } else {
                                    respawn(mPlayer.getWorld().getSpawnLocation());
                                }
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }.runTaskLater(mPlugin, 1L);
            world.playSound(this.mPlayer.getLocation(), Sound.ENTITY_VILLAGER_DEATH, 1.0f, 0.95f);
            ParticleEffect.CRIT.display(this.mPlayer, 0f, 0f, 0f, 0.65f, 60, loc, 40);
            ParticleEffect.ITEM_CRACK.display(this.mPlayer, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.2f, 0.2f, 0f, 0.225f, 40, loc, 40);
            ParticleEffect.ITEM_CRACK.display(this.mPlayer, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.2f, 0f, 0.2f, 0.225f, 70, loc, 40);
            this.mPlayer.sendTitle(ChatColor.YELLOW + "You have " + Utils.getColor("#cc0000") + "died!", ChatColor.GOLD + "Left Click to open the Death Menu", 5, 75, 25);
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.WARNING, ChatColor.RED + "You have died! You will naturally respawn in 60 seconds...");
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.WARNING, ChatColor.RED + "Left Click to open the Death Menu");
        }
    }

    /**
     * Rows are ceil(n / 7), capped at 4. Examples: 7 players give 1 row and a 27-slot page, 8
     * players give 2 rows and 36 slots, 0 players give 0 rows and an 18-slot page of border only.
     */
    public void openTrackingMenu(final List<Player> trackable, SkillMenu.OnBack onBack) {
        int rows = 1 + (trackable.size() / 7);
        if (trackable.size() % 7 == 0) rows--;
        rows = Math.min(rows, 4);
        MenuPage page = new MenuPage(this.mPlayer, "Player Tracking Menu", 18 + (rows * 9));
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(ChatColor.RED + "");
        filler.setItemMeta(fillerMeta);
        // The grid has 6 rows, so rows is capped at 4 above (28 players shown at most).
        Boolean[][] grid = new Boolean[6][9];
        grid[0] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        for (int i = 1; i < rows + 1; i++) {
            grid[i] = new Boolean[]{true, false, false, false, false, false, false, false, true};
        }
        grid[1 + rows] = new Boolean[]{true, true, true, true, true, true, true, true, true};
        page.setMenuElementDiagram(new MenuItem(filler), grid);

        // Slot 10 is the first inner cell: row 1, column 1.
        int slot = 10;

        List<String> lore = new ArrayList<>();
        for (final Player tracked : trackable) {
            // Stops at the first slot of the bottom border row; for example, 27 when rows is 2.
            if (slot >= 9 * (rows + 1)) break;
            lore.clear();
            // Every listed player must have PlayerData, because its head is used directly.
            PlayerData data = this.mPlugin.mPlayerManager.getPlayerData(tracked.getUniqueId());
            ItemStack item = data.getHead().clone();
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(Utils.getColor("#26a5ff") + tracked.getName());
            lore.add(ChatColor.WHITE + "Click to track this player!");
            meta.setLore(lore);
            item.setItemMeta(meta);
            MenuItem menuItem = new MenuItem(item);
            menuItem.setAction(new CodeSnip() {
                @Override
                public void run() {
                    // Checked in order: same world, still online, then more than 8 blocks away.
                    // Only when all three pass does tracking start; initiateRunnable takes it over
                    // from there.
                    if (!tracked.getWorld().equals(mPlayer.getWorld())) {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.RED + "This player is in a separate Instance. You cannot track them.");
                    } else if (!tracked.isOnline()) {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.RED + "This player is no longer online...");
                    } else if (tracked.getLocation().distance(mPlayer.getLocation()) <= 8) {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.RED + "You are already near this player!");
                    } else {
                        mTrackedPlayer = tracked;
                        mPlayer.closeInventory();
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.GREEN + "You are now tracking " + Utils.getColor("#6ed8ff") + tracked.getName() + "! " + ChatColor.GREEN + "Follow the particles to get to them.");
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, 1.25f);
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.6f);
                    }
                }
            });
            page.setMenuElement(menuItem, slot);
            slot++;
            int[] invCoords = Utils.getInventoryCoords(slot);
            if (invCoords[1] == 8) slot += 3;
        }

        ItemStack backIcon = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backIcon.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Exit");
        backIcon.setItemMeta(backMeta);
        MenuItem backItem = new MenuItem(backIcon);
        backItem.setAction(new CodeSnip() {
            @Override
            public void run() {
                // onBack lets a parent menu take over; without it, Exit just closes the inventory.
                if (onBack != null) {
                    onBack.onBack();
                } else {
                    mPlayer.closeInventory();
                }
            }
        });
        // size - 5 is the middle of the bottom row; for example, slot 22 of a 27-slot page.
        page.setMenuElement(backItem, page.inv.getSize() - 5);

        page.displayMenu();
    }

    /**
     * Stops any charge in progress and empties the meter; isChargingAttack is false afterwards.
     */
    public void resetChargedAttack() {
        if (this.mChargeAttackRunnable != null) {
            this.mChargeAttackRunnable.cancel();
            this.mChargeAttackRunnable = null;
        }
        this.mRightClickBar.reset();
    }

    public boolean isChargingAttack() {
        return this.mChargeAttackRunnable != null;
    }

    public List<QuestData> getQuestDataList() {
        return this.mQuestData;
    }

    public List<PlayerTimerData> getTimerData() {
        return this.mTimerData;
    }

    public Set<String> getGuidebookEntries() {
        return this.mGuidebookEntries;
    }

    public Set<String> getMusicDiscoveries() {
        return mMusicDiscoveries;
    }

    public ProfessionData getProfessionData(ProfessionType professionType) {
        return this.mProfessions.get(professionType);
    }

    public Map<ProfessionType, ProfessionData> getProfessions() {
        return this.mProfessions;
    }

    /**
     * Case-insensitive match on the quest id. The first match wins, and null is returned when none
     * matches.
     */
    public QuestData getQuestData(String id) {
        for (QuestData data : this.mQuestData) {
            if (data.mId.equalsIgnoreCase(id)) return data;
        }
        return null;
    }

    /**
     * Only items carrying ItemJsonNBTTag are rebuilt through the item manager. A currency item
     * adds mWorth × stack size; for example, worth 100 with 3 in the stack adds 300. The item is
     * not removed here, and true reports that it counted as coins.
     */
    public boolean attemptCoinage(ItemStack item) {
        if (item != null && item.getType() != Material.AIR) {
            NBTItem nbt = new NBTItem(item);
            if (nbt.hasKey("ItemJsonNBTTag")) {
                JsonParser parser = new JsonParser();
                RPGItem rpgItem = this.mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
                if (rpgItem instanceof RPGCurrency) {
                    RPGCurrency currency = (RPGCurrency) rpgItem;
                    this.mCoins += currency.mWorth * item.getAmount();
                    this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_DIAMOND, 1.0f, 2);
                    this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 1.0f, 1.5f);
                    this.updateCoinPurse();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Redraws the purse in inventory slot 26, the end of the second storage row.
     * Utils.getCoinCounts is read as index 0 silver, 1 gold and 2 platinum, and a denomination
     * with no coins is left out of the lore.
     */
    public void updateCoinPurse() {
        Player player = this.mPlayer;
        int[] coinCounts = Utils.getCoinCounts(this.mCoins);
        int platinumCoins = coinCounts[2];
        int goldCoins = coinCounts[1];
        int silverCoins = coinCounts[0];
        ItemStack item = new ItemStack(Material.GOLD_INGOT);
        item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.setDisplayName(Utils.getColor("#8bff85") + ChatColor.BOLD + "Coin Pouch");
        List<String> lore = new ArrayList<>();

        lore.add("");
        if (platinumCoins > 0) lore.add(Constants.MONEY_COLOR + platinumCoins + Utils.getColor("#c5dde6") + " Platinum Coins (10000:1)");
        if (goldCoins > 0) lore.add(Constants.MONEY_COLOR + goldCoins + Utils.getColor("#ffd633") + " Gold Coins (100:1)");
        if (silverCoins > 0) lore.add(Constants.MONEY_COLOR + silverCoins + Utils.getColor("#ffffff") + " Silver Coins (1:1)");
        lore.add("");
        lore.add(ChatColor.GRAY + "Right Click " + ChatColor.DARK_GRAY + "to drop " + Utils.getColor("#8bff85") + 1 + " " + ChatColor.WHITE + "Silver Coin");
        lore.add(ChatColor.GRAY + "Shift + Right Click " + ChatColor.DARK_GRAY + "to drop " + Utils.getColor("#8bff85") + "1 " + Utils.getColor("#ffd633") + "Gold Coin");
        meta.setLore(lore);
        item.setItemMeta(meta);

        // Sets the same NBT flags used on the other inventory buttons, plus PurseNBTTag, and
        // writes the tagged copy from nbt.getItem().
        NBTItem nbt = new NBTItem(item);
        nbt.setBoolean("InventoryLockNBTTag", true);
        nbt.setBoolean("PurseNBTTag", true);
        nbt.setBoolean("IgnoreSaveNBTTag", true);
        player.getInventory().setItem(26, nbt.getItem());
        Utils.updateInventory(player);
    }

    /**
     * Fills slot 35, the end of the last storage row: an enchanted book naming the current stance,
     * or paper when none is active. The left-click hint appears only when the next stance differs
     * from the current one, and the right-click hint only while a stance is active.
     */
    public void updateStanceButton() {
        Skill stance = this.mSkillCollection.getStance();
        List<Skill> stances = this.mSkillCollection.getStances();
        ItemStack item = new ItemStack(stance != null ? Material.ENCHANTED_BOOK : Material.PAPER);
        item.editMeta(m -> {
            List<String> lore = new ArrayList<>();
            m.setCustomModelData(4);
            if (stance != null) {
                m.setDisplayName(Utils.getColor("#66d4ff") + "Current Stance: " + Constants.SKILL_COLOR_DARK + stance.getName());
            } else {
                m.setDisplayName(ChatColor.WHITE + "No Stance Active");
            }
            if (stance != null) {
                for (String line : stance.getDescriptionLines()) {
                    for (String str : Utils.getSplitLore(line, 25)) {
                        lore.add(Utils.getColor("#a6deff") + str);
                    }
                }
                lore.add("");
            }
            if (stances.isEmpty()) {
                lore.add(ChatColor.GRAY + "No usable Stances...");
            } else {
                Skill skill = this.mSkillCollection.getNextStance();
                if (stance == null || !skill.getSkillId().equals(stance.getSkillId())) {
                    lore.add(ChatColor.WHITE + "Left Click to switch to " + Constants.SKILL_COLOR + skill.getName());
                }
                if (stance != null) lore.add(ChatColor.GRAY + "Right Click to remove your stance");
            }
            m.setLore(lore);
        });
        NBTItem nbt = new NBTItem(item);
        nbt.setBoolean("InventoryLockNBTTag", true);
        nbt.setBoolean("stanceButton", true);
        nbt.setBoolean("IgnoreSaveNBTTag", true);
        this.mPlayer.getInventory().setItem(35, nbt.getItem());
        Utils.updateInventory(this.mPlayer);
    }

    /**
     * Fills slot 17, the end of the first storage row, and requires a loaded class. The equipment
     * array is listed in index order: 0 offhand, 1 to 4 armor, 5 to 8 rings, bracelet and
     * necklace. A blank line goes before the armor group (i == 1) and before the jewelry group (i
     * == 5).
     */
    public void updateEquipmentButton() {
        ItemStack item = new ItemStack(Material.DIAMOND_CHESTPLATE);
        item.editMeta(m -> {
            List<String> lore = new ArrayList<>();
            m.setCustomModelData(1);
            m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            m.setDisplayName(Utils.getColor("#2ec94d") + "Manage Equipment");
            for (String str : Utils.getSplitLore("View and manage your current equipment, and assess your damage and defense.", 24)) {
                lore.add(ChatColor.WHITE + str);
            }
            lore.add("");
            for (String str : Utils.getSplitLore("Equipment serves to further enhance your strength and defenses, ranging from durable armor to nifty accessories.", 24)) {
                lore.add(ChatColor.GRAY + str);
            }
            lore.add("");
            lore.add(Utils.getColor("#58d170") + "Current Equipment:");
            ItemStack[] equipment = this.getEquipment().getEquipment();
            for (int i = 0; i < equipment.length; i++) {
                ItemStack equip = equipment[i];
                if (i == 1 || i == 5) lore.add("");
                String str = "  ";
                switch (i) {
                    default:
                        break;
                    case 0:
                        str += ChatColor.WHITE + "Offhand: ";
                        break;
                    case 1:
                        str += ChatColor.WHITE + "Helmet: ";
                        break;
                    case 2:
                        str += ChatColor.WHITE + "Chestplate: ";
                        break;
                    case 3:
                        str += ChatColor.WHITE + "Leggings: ";
                        break;
                    case 4:
                        str += ChatColor.WHITE + "Boots: ";
                        break;
                    case 5:
                        str += ChatColor.WHITE + "Left Ring: ";
                        break;
                    case 6:
                        str += ChatColor.WHITE + "Right Ring: ";
                        break;
                    case 7:
                        str += ChatColor.WHITE + "Bracelet: ";
                        break;
                    case 8:
                        str += ChatColor.WHITE + "Necklace: ";
                        break;
                }
                // An empty slot reads None..., and an item that Utils.getRPGItem cannot resolve
                // reads N/A.
                if (equip != null && equip.getType() != Material.AIR) {
                    RPGItem rpgItem = Utils.getRPGItem(equip);
                    if (rpgItem != null) {
                        ItemRarity tier = rpgItem.mTier;
                        str += tier.getColor() + "[" + tier.getSubColor() + rpgItem.mDisplayName + tier.getColor() + "]";
                    } else {
                        str += ChatColor.GRAY + "N/A";
                    }
                } else {
                    str += ChatColor.GRAY + "None...";
                }
                lore.add(str);
            }
            m.setLore(lore);
        });
        NBTItem nbt = new NBTItem(item);
        nbt.setBoolean("InventoryLockNBTTag", true);
        nbt.setBoolean("equipmentButton", true);
        nbt.setBoolean("IgnoreSaveNBTTag", true);
        this.mPlayer.getInventory().setItem(17, nbt.getItem());
        Utils.updateInventory(this.mPlayer);
    }

    /**
     * Leaves slot 8 alone while a cast has moved the hotbar there, because slot 8 then holds the
     * weapon copy made by beginCasting. Otherwise slot 8 becomes the Character Menu button: 16
     * arrows while the main weapon is a bow and no shield is in use (the lore says this lets the
     * bow be drawn), or a nether star.
     */
    public void updateCharacterInfo() {
        if (mCasting && mOriginalSlot > -1) return;
        Player player = this.mPlayer;
        boolean arrow = ((player.getOpenInventory().getTopInventory().getType() != InventoryType.CRAFTING) || (player.getOpenInventory().getTopInventory().getType() != InventoryType.CHEST)) && this.mMainHand.mWeapon != null && this.mMainHand.mWeapon.mWeapon == WeaponType.BOW && !this.isUsingShield();
        ItemStack item = new ItemStack(arrow ? Material.ARROW : Material.NETHER_STAR);
        if (arrow) item.setAmount(16);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.getColor("#66d4ff") + "Character Menu " + Utils.getColor("#c9c9c9") + "(Right Click)");
        List<String> lore = new ArrayList<>();
        lore.add("");
        for (String str : Utils.getSplitLore("Select your abilities, assign your Attribute Points, and toggle on PvP Mode (temporary feature) in this menu!", 26)) {
            lore.add(ChatColor.WHITE + str);
        }
        if (arrow) {
            for (String str : Utils.getSplitLore("Don\'t worry! The Character Menu just looks like this so that way you can drawback your Bow.", 26)) {
                lore.add(ChatColor.YELLOW + str);
            }
        }
        lore.add("");
        lore.add(ChatColor.GRAY + "Click to open!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        NBTItem nbt = new NBTItem(item);
        nbt.setBoolean("InventoryLockNBTTag", true);
        nbt.setBoolean("IgnoreSaveNBTTag", true);
        nbt.setBoolean("CharacterInfoNBTTag", true);
        player.getInventory().setItem(8, nbt.getItem());
        Utils.updateInventory(player);
    }

    /**
     * Absorption is scaled onto the 20-point health display. Example: 25 absorption with
     * mMaxHealth 100 gives 20 × 0.25 = 5.
     */
    public void updateAbsorptionPercentage() {
        double hearts = 20.0 * (getAbsorption() / (double) this.mMaxHealth);
        if (hearts > 0) {
            this.mPlayer.setAbsorptionAmount(hearts);
        } else {
            this.mPlayer.setAbsorptionAmount(0.0);
        }
    }

    /**
     * Refreshes the client's absorption display from the current value before EntityData applies
     * the reduction.
     */
    @Override
    public double absorptionReduction(double damage) {
        updateAbsorptionPercentage();
        return super.absorptionReduction(damage);
    }

    public int getMaxHealth() {
        return this.mMaxHealth;
    }

    /**
     * Level-based health from Utils.getAccumulativeHealth at the real class level, or BASE_HEALTH
     * before a class is loaded.
     */
    public int getBaseHealth() {
        if (this.mClassData != null) {
            return Utils.getAccumulativeHealth(this.mClassData.mLevel);
        }
        return BASE_HEALTH;
    }

    /**
     * Adds to the running extra amount for the stat and drops the entry when it nets to exactly 0;
     * for example, +10 then removeExtraStat by 10. Each change schedules a stat pass for the next
     * tick, and by then every change made in the current tick is in mExtraStats.
     */
    @Override
    public void addExtraStat(Stat stat, double a) {
        Double amt = this.mExtraStats.get(stat);
        if (amt != null) {
            amt += a;
        } else {
            amt = a;
        }
        if (amt == 0) {
            this.mExtraStats.remove(stat);
        } else {
            this.mExtraStats.put(stat, amt);
        }
        this.calculateStats(false);
    }

    /**
     * Mirror of addExtraStat. Removing from an absent entry stores the negative amount.
     */
    @Override
    public void removeExtraStat(Stat stat, double a) {
        Double amt = this.mExtraStats.get(stat);
        if (amt != null) {
            amt -= a;
        } else {
            amt = -a;
        }
        if (amt == 0) {
            this.mExtraStats.remove(stat);
        } else {
            this.mExtraStats.put(stat, amt);
        }
        this.calculateStats(false);
    }

    public Map<AttributeStat, Integer> getAttributes() {
        return this.mAttributes;
    }

    public int getAllocatedAttributes(AttributeStat attribute) {
        return getAllocatedAttributes(attribute, true);
    }

    /**
     * Under level sync, allocations shrink in proportion to the allocatable totals. Example: 30
     * points at level 12 (65 allocatable) synced to level 5 (25 allocatable) gives round(30 / 65 ×
     * 25) = round(11.54) = 12.
     */
    public int getAllocatedAttributes(AttributeStat attribute, boolean synced) {
        Integer amt = this.mAttributes.get(attribute);
        if (amt != null) {
            if (this.mClassData != null && synced && this.isLevelSynced()) {
                double percentOfAllocated = amt.doubleValue() / (double) getAccumulativeAllocatablePoints(this.mClassData.mLevel);
                return (int) Math.round((double) getAccumulativeAllocatablePoints(getSyncedLevel()) * percentOfAllocated);
            } else {
                return amt;
            }
        }
        return 0;
    }

    /**
     * Allocated points, scaled for sync, plus the class's level-based share at the synced level.
     * The share uses the mClass field rather than the class data's type.
     */
    public int getTotalBaseAttributes(AttributeStat attribute) {
        return getAllocatedAttributes(attribute) + getAccumulativeBaseAttribute(this.mClass, attribute, getSyncedLevel());
    }

    public void setAllocatedAttribute(AttributeStat attribute, int amt) {
        this.mAttributes.put(attribute, amt);
    }

    /**
     * Adds the bonus points stat that matches the attribute; any attribute not listed in the
     * switch gets only its base.
     */
    public int getTotalAttribute(AttributeStat attribute) {
        int amt = getTotalBaseAttributes(attribute);
        switch (attribute) {
            case STRENGTH:
                amt += getStat(Stat.STRENGTH_POINTS);
                break;
            case INTELLIGENCE:
                amt += getStat(Stat.INTELLIGENCE_POINTS);
                break;
            case DEXTERITY:
                amt += getStat(Stat.DEXTERITY_POINTS);
                break;
            case WISDOM:
                amt += getStat(Stat.WISDOM_POINTS);
                break;
            case ENDURANCE:
                amt += getStat(Stat.ENDURANCE_POINTS);
                break;
            case SPIRIT:
                amt += getStat(Stat.SPIRIT_POINTS);
                break;
            case VITALITY:
                amt += getStat(Stat.VITALITY_POINTS);
                break;
        }
        return amt;
    }

    /**
     * Shows the message in the action bar for 60 ticks and plays an extinguish sound. Casting is
     * not started.
     */
    private void failCast(String message) {
        this.mLastSpellCasted = message;
        this.mLastCastRunnable = new BukkitRunnable() {
            public void run() {
                mLastSpellCasted = "";
                mLastCastRunnable = null;
            }
        };
        this.mLastCastRunnable.runTaskLater(mPlugin, 60L);
        this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1.1f);
    }

    public boolean beginCasting() {
        return this.beginCasting(this.mPlayer.isSneaking());
    }

    /**
     * Checks, in order, for no palette, a stun, a main weapon above the class level, death and
     * shield blocking. Each failure shows its message and returns true. A new cast also returns
     * true, so false means only that a cast was already in progress.
     */
    public boolean beginCasting(boolean sneaking) {
        if (this.getSkillPalette() == null) {
            this.failCast(ChatColor.translateAlternateColorCodes('&', "&c&l[ &4No weapon in hand! &c&l]"));
            return true;
        } else if (this.mPlugin.mStatusManager.isStunned(this.mPlayer)) {
            this.failCast(ChatColor.translateAlternateColorCodes('&', "&c&l[ &4You are currently stunned! &c&l]"));
            return true;
        } else if (this.getMainWeapon().getLevel() > this.mClassData.mLevel) {
            this.failCast(ChatColor.translateAlternateColorCodes('&', "&c&l[ &4This weapon is too high level for you! &c&l]"));
            return true;
        } else if (this.mBody != null) {
            this.failCast(ChatColor.translateAlternateColorCodes('&', "&c&l[ &4You are dead! &c&l]"));
            return true;
        } else if (this.isBlocking()) {
            this.failCast(ChatColor.translateAlternateColorCodes('&', "  &c&l[ &4You are currently shield blocking! &c&l]"));
            return true;
        }

        if (!this.mCasting) {
            if (this.mLastCastRunnable != null) {
                this.mLastCastRunnable.cancel();
                this.mLastCastRunnable = null;
                this.mLastSpellCasted = "";
            }

            // The held slot is saved and the hotbar moved to slot 8, which then gets a locked,
            // save-ignored copy of the weapon. The player appears to still hold it while clicks
            // are read as a combo. updateCharacterInfo leaves slot 8 alone until the cast ends.
            this.mOriginalSlot = this.mPlayer.getInventory().getHeldItemSlot();
            this.mPlayer.getInventory().setHeldItemSlot(8);
            ItemStack held = this.mPlayer.getInventory().getItem(mOriginalSlot).clone();
            NBTItem nbtItem = new NBTItem(held);
            nbtItem.setBoolean("InventoryLockNBTTag", true);
            nbtItem.setBoolean("IgnoreSaveNBTTag", true);
            this.mPlayer.getInventory().setItem(8, nbtItem.getItem());
            this.mCasting = true;
            this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2.0f, 0.9f);
            if (sneaking) {
                this.mShifted = true;
                this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_BUTTON_CLICK, 2.0f, 1.15f);
            }
            // Casting lapses after 60 ticks (3 s) unless resetCastSlot cancels this timer first.
            this.mCastRunnable = new BukkitRunnable() {
                public void run() {
                    mCasting = false;
                    mShifted = false;
                    resetCastSlot();
                }
            };
            this.mCastRunnable.runTaskLater(this.mPlugin, 60L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When a cast moved the hotbar, three 2-tick ignore windows are opened first, so that
     * listeners can skip the switch, drop and swing events caused by moving the hotbar back. The
     * saved slot is then restored, and slot 8 is redrawn as the menu button, overwriting the
     * weapon copy.
     */
    public void resetCastSlot() {
        if (this.mOriginalSlot > -1) {
            this.mIgnoreSwitchRunnable = Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                mIgnoreSwitchRunnable = null;
            }, 2L);
            this.mIgnoreDropRunnable = Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                mIgnoreDropRunnable = null;
            }, 2L);
            this.mIgnoreAnimRunnable = Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                mIgnoreAnimRunnable = null;
            }, 2L);
            this.mPlayer.getInventory().setHeldItemSlot(this.mOriginalSlot);
            // Must happen before updateCharacterInfo, whose early return checks mOriginalSlot > -1
            // while mCasting may still be true.
            this.mOriginalSlot = -1;
            this.updateCharacterInfo();
        }

        if (this.mCastRunnable != null) {
            this.mCastRunnable.cancel();
            this.mCastRunnable = null;
        }
        this.mOriginalSlot = -1;
    }

    /**
     * True only inside the 2-tick window opened by resetCastSlot, and the window is closed by this
     * call, so only the first caller in the window sees true. The drop and anim variants below
     * work the same way.
     */
    public boolean removeIgnoreSwitch() {
        if (this.mIgnoreSwitchRunnable != null) {
            this.mIgnoreSwitchRunnable.cancel();
            this.mIgnoreSwitchRunnable = null;
            return true;
        }
        return false;
    }

    public boolean removeIgnoreDrop() {
        if (this.mIgnoreDropRunnable != null) {
            this.mIgnoreDropRunnable.cancel();
            this.mIgnoreDropRunnable = null;
            return true;
        }
        return false;
    }

    public boolean removeIgnoreAnim() {
        if (this.mIgnoreAnimRunnable != null) {
            this.mIgnoreAnimRunnable.cancel();
            this.mIgnoreAnimRunnable = null;
            return true;
        }
        return false;
    }

    /**
     * Shows, for example, "Casted <name>! (-30⭐)" for a skill costing 30 mana. Any pending clear
     * timer is replaced, so the text lasts a full 60 ticks from the latest cast.
     */
    public void setLastCast(Skill skill) {
        if (this.mLastCastRunnable != null) {
            this.mLastCastRunnable.cancel();
            this.mLastCastRunnable = null;
        }

        this.mLastSpellCasted = Utils.getColor("#75faff") + "Casted " + skill.getName() + "! " + ChatColor.DARK_AQUA + "(" + Utils.getColor("#57f1ff") + "-" + skill.getManaCost() + "\u2b50" + ChatColor.DARK_AQUA + ")";
        this.mLastCastRunnable = new BukkitRunnable() {
            public void run() {
                mLastSpellCasted = "";
                mLastCastRunnable = null;
            }
        };
        this.mLastCastRunnable.runTaskLater(this.mPlugin, 60L);
    }

    /**
     * Same as setLastCast, with a Re-casted line and no mana cost.
     */
    public void setRecast(Skill skill) {
        if (this.mLastCastRunnable != null) {
            this.mLastCastRunnable.cancel();
            this.mLastCastRunnable = null;
        }

        this.mLastSpellCasted = Utils.getColor("#75faff") + "Re-casted " + skill.getName() + "!";
        this.mLastCastRunnable = new BukkitRunnable() {
            public void run() {
                mLastSpellCasted = "";
                mLastCastRunnable = null;
            }
        };
        this.mLastCastRunnable.runTaskLater(this.mPlugin, 60L);
    }

    /**
     * Only one check runs at a time. The timer stops as soon as the flag is cleared, or clears the
     * flag itself after 3 runs.
     */
    public void startOffhandCheck() {
        if (this.mOffHandRunnable == null) {
            this.mBlockNextMainSwing = true;
            this.mOffHandRunnable = new BukkitRunnable() {
                int t = 0;
                public void run() {
                    t = t + 1;
                    if (!mBlockNextMainSwing) {
                        this.cancel();
                        mOffHandRunnable = null;
                    }
                    if (t >= 3) {
                        this.cancel();
                        mOffHandRunnable = null;
                        mBlockNextMainSwing = false;
                    }
                }
            };
            this.mOffHandRunnable.runTaskTimer(this.mPlugin, 0, 1L);
        }
    }

    /**
     * Rewrites the tab-list footer with each status, its stack count when above 1, and the
     * remaining whole seconds: mTime / 20, so 59 ticks shows 2s. A StatusTemplate scoreboard is
     * refreshed too. initiateRunnable calls this every 6 ticks.
     */
    public void updateStatusList() {
        Player player = this.mPlayer;
        String footer = "\n" + Utils.getColor("#00ff91") + ChatColor.UNDERLINE + "Active Status Effects";

        if (!mStatuses.isEmpty()) {
            for (TemporaryStatus status : this.mStatuses) {
                String stackCount = (status.getStacks() > 1 ? " (x" + status.getStacks() + ")" : "");
                footer += "\n" + status.mType.getColor() + status.getStatusName() + stackCount + ": "
                    + ChatColor.WHITE + (status.mTime / 20) + "s";
            }
        } else {
            footer += "\n" + ChatColor.GRAY + ChatColor.ITALIC + "None...";
        }
        footer += "\n";
        player.setPlayerListFooter(footer);

        if (mScoreboard.mTemplate != null && mScoreboard.mTemplate instanceof StatusTemplate) {
            mScoreboard.updateScoreboard();
        }
    }

    /**
     * Rolls one hit into info without dealing it. Crit chance adds the CRIT_CHANCE stat as a
     * percent, plus Utils.getCritChancePower of the matching crit power stat at the attack's
     * level. PlayerAbilityDamageEvent listeners may then change the damage multiplier, crit
     * multiplier, crit chance and extra stats before anything is rolled.
     */
    @Override
    public void generateDamage(DamageParameters info) {
        // DAMAGE_POTENCY is a percent; for example, 15 adds 0.15 to info.statBoost.
        double statBoost = info.statBoost + (this.getStat(Stat.DAMAGE_POTENCY) / 100.0);
        boolean melee = info.isMelee();
        AttackParameters attackParameters = info.getAttackParameters();
        int level = attackParameters.getLevel();
        double extraCritChance = Utils.getCritChancePower(this.getStat(info.damageType() == DamageType.MAGICAL ? Stat.MAGICAL_CRIT_POWER : Stat.PHYSICAL_CRIT_POWER), level);
        PlayerAbilityDamageEvent event =
            new PlayerAbilityDamageEvent(
                this.mPlayer,
                attackParameters.getWeapon(),
                info.entity,
                info.damageMultiplier(),
                info.critMult + (this.getStat(Stat.CRIT_DAMAGE) / 100.0),
                info.critChance + (this.getStat(Stat.CRIT_CHANCE) / 100.0) + extraCritChance,
                melee,
                info.extraStats,
                info.ability);
        Bukkit.getPluginManager().callEvent(event);
        // A chance of 0.3 crits about three times in ten. A chance of 1 or more always crits.
        boolean crit = Math.random() <= event.getCritChance();
        statBoost = statBoost + event.getExtraStats();
        double basePower = info.extraPower;

        // Power adds the stat for the damage type, then, for MELEE or SKILL attacks, the one for
        // the attack type. Other attack types add nothing here.
        switch (info.damageType()) {
            case PHYSICAL:
                basePower = basePower + this.getStat(Stat.PHYSICAL_POWER);
                break;
            case MAGICAL:
                basePower = basePower + this.getStat(Stat.MAGICAL_POWER);
                break;
            case HEALING:
                basePower = basePower + this.getStat(Stat.HEALING_POWER);
        }

        switch (info.attackType()) {
            case MELEE:
                basePower = basePower + this.getStat(Stat.ATTACK_POWER);
                break;
            case SKILL:
                basePower = basePower + this.getStat(Stat.SKILL_POWER);
        }
        double atkSpd = attackParameters.getAttackSpeed();
        // Uses the event's damage multiplier and crit multiplier, not info's originals, plus the
        // weapon's base damage and attack speed from the attack parameters.
        double damage = getDamage(attackParameters.getBaseDamage(), event.getDamageMultiplier(), (statBoost + this.getStat(Stat.MAGICAL_DAMAGE)) / 100.0, 0, event.getCritMult(), crit, basePower, atkSpd, melee);
        info.crit = crit;
        info.mDamageResult = (int) Math.round(damage);
    }

    /**
     * Rolls with generateDamage and deals the rounded result at once. Unlike abilityDamage, no
     * AbilityDamageEvent is fired. Returns whether the hit crit.
     */
    @Override
    public boolean skillDamage(DamageParameters info) {
        this.generateDamage(info);
        this.damage(info, info.mDamageResult);

        return info.crit;
    }

    /**
     * The main weapon's knockback modifier, or 1.0 with an empty main hand.
     */
    public double getKnockback() {
        if (this.mMainHand.mWeapon != null) {
            return this.mMainHand.mWeapon.mKnockbackModifier;
        } else {
            return 1.0;
        }
    }

    public RPGWeapon getMainWeapon() {
        return this.mMainHand.mWeapon;
    }

    public RPGWeapon getOffWeapon() {
        return this.mOffHand.mWeapon;
    }

    @Override
    public boolean isDualWielding() {
        return this.getMainWeapon() != null && this.getOffWeapon() != null;
    }

    /**
     * The palette accessors below all delegate to the SkillCollection created in the constructor.
     */
    public Map<WeaponType, SkillPalette> getSkillPalettes() {
        return this.getSkillCollection().getSkillPalettes();
    }

    public SkillPalette getSkillPalette() {
        return this.getSkillCollection().getSkillPalette();
    }

    public SkillPalette getSkillPalette(WeaponType weapon) {
        return this.getSkillCollection().getSkillPalette(weapon);
    }

    public void setSkillPalette(SkillPalette palette) {
        this.getSkillCollection().setSkillPalette(palette);
    }

    public SkillCollection getSkillCollection() {
        return this.mSkillCollection;
    }

    /**
     * Runs the full pass immediately, without putting the weapon on cooldown.
     */
    @Override
    public void calculateStats() {
        this.calculateStatsCooldown(false);
    }

    /**
     * Recomputes every stat from scratch. Stats are cleared first, and enchantments are kept only
     * if something re-registers them during this pass. Skipped while loading or without a class.
     */
    public void calculateStatsCooldown(boolean cooldown) {
        this.mStats.clear();
        this.mTempEnchantments.clear();
        // Equipment totals are reset even while loading, so the next pass starts from nothing.
        if (this.getEquipment() != null) this.getEquipment().resetStats();

        if ((this.mClassData != null && !this.mLoading) && !this.mLoadingClass) {
            CalculateStatsEvent event = new CalculateStatsEvent(this.mPlayer);
            Bukkit.getPluginManager().callEvent(event);
            // Listener stats are added to the equipment totals, which applyStats later copies into
            // mStats.
            for (Stat stat : event.getStats().keySet()) {
                this.addStats(stat, event.getStats().get(stat));
            }

            // Stun is -100% multiplicative movement speed, which applyStats turns into a walk
            // speed of 0.
            if (this.mPlugin.mStatusManager.isStunned(this.mPlayer)) {
                this.addStats(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -100);
            }
            this.mMainHand.updateItemTooltip(this.mPlayer);
            this.mOffHand.updateItemTooltip(this.mPlayer);

            PlayerInventory inv = this.mPlayer.getInventory();
            ItemStack main = inv.getItemInMainHand();
            // The previous main weapon and item are captured before the equipment recalculation,
            // so the back-item logic below can tell what changed in the main hand.
            RPGWeapon prevWeapon = this.mMainHand.getWeapon();
            ItemStack prevItem = this.mMainHand.getItem();
            this.mClassData.getEquipment().calculateStats(main);

            // Any enchantment whose id was not registered during this pass, through
            // registerEnchantment, is destroyed and removed. An enchantment kept across passes is
            // created only once.
            Iterator<String> it = this.mEnchantments.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (!this.mTempEnchantments.contains(next)) {
                    RPGEnchantment enchantment = this.mEnchantments.get(next);
                    if (enchantment != null) enchantment.destroy();
                    it.remove();
                    this.mEnchantments.remove(next);
                }
            }
            for (RPGEnchantment enchantment : this.mEnchantments.values()) {
                enchantment.refreshPlayerStats();
            }

            this.applyStats(cooldown);

            // When a weapon was held before: emptying the hand plays the old weapon's draw sound.
            // If the back is empty, the old item goes on the back unless the same weapon is still
            // held. If the back holds a different item and the old weapon is no longer in hand,
            // the old item replaces it.
            if (prevWeapon != null) {
                if (this.mMainHand.getWeapon() == null) prevWeapon.mWeapon.getDrawSound().playSound(this.mPlayer);

                if (this.mMainBackItem.getBackWeapon() == null) {
                    if (this.mMainHand.getWeapon() != null && this.mMainHand.getWeapon().mId.equals(prevWeapon.mId)) {
                        this.mMainBackItem.setBackWeapon(null);
                    } else {
                        this.mMainBackItem.setBackWeapon(prevItem);
                        if (this.mMainHand.getWeapon() == null) {
                            ItemStack offhand = this.getEquipment().getOffhand();
                            if (offhand != null) {
                                offhand.editMeta(m -> {
                                    // Flips the sign of the offhand item's custom model data (12
                                    // becomes -12) before it is shown on the off back. Items
                                    // without custom model data are left as they are.
                                    if (m.hasCustomModelData()) m.setCustomModelData(-m.getCustomModelData());
                                });
                                this.mOffBackItem.setBackWeapon(offhand);
                            }
                        }
                    }
                } else {
                    RPGItem rpgItem = Utils.getRPGItem(this.mMainBackItem.getBackWeapon());
                    if (rpgItem != null && !rpgItem.mId.equals(prevWeapon.mId)) {
                        if (this.mMainHand.getWeapon() == null || !this.mMainHand.getWeapon().mId.equals(prevWeapon.mId)) {
                            this.mMainBackItem.setBackWeapon(prevItem);
                            if (this.mMainHand.getWeapon() == null) {
                                ItemStack offhand = this.getEquipment().getOffhand();
                                if (offhand != null) {
                                    offhand.editMeta(m -> {
                                        if (m.hasCustomModelData()) m.setCustomModelData(-m.getCustomModelData());
                                    });
                                    this.mOffBackItem.setBackWeapon(offhand);
                                }
                            }
                        }
                    }
                }

                // Drawing a different weapon than before plays the new weapon's draw sound.
                if (this.mMainHand.getWeapon() != null && !this.mMainHand.getWeapon().mId.equals(prevWeapon.mId)) {
                    this.mMainHand.getWeapon().mWeapon.getDrawSound().playSound(this.mPlayer);
                }
            } else if (this.mMainHand.getWeapon() != null) {
                this.mMainHand.getWeapon().mWeapon.getDrawSound().playSound(this.mPlayer);
                this.mOffBackItem.setBackWeapon(null);
                if (this.mMainBackItem.getBackWeapon() != null) {
                    RPGItem rpgItem = Utils.getRPGItem(this.mMainBackItem.getBackWeapon());
                    if (rpgItem != null) {
                        if (this.mMainHand.getWeapon().mId.equals(rpgItem.mId)) {
                            this.mMainBackItem.setBackWeapon(null);
                        }
                    }
                }
            }

            // Fired only after a full pass, so listeners see the final stats.
            StatsCalculatedEvent calculatedEvent = new StatsCalculatedEvent(this.mPlayer);
            Bukkit.getPluginManager().callEvent(calculatedEvent);
        }
    }

    /**
     * Copies the equipment's stat totals into mStats and takes max health, max mana, defense,
     * armor and resistance from the equipment.
     */
    public void applyStats(boolean updateCDs) {
        this.mStats.putAll(this.getEquipment().getStats());
        this.getEquipment().prepareUse();
        this.mMaxHealth = this.getEquipment().getMaxHealth();
        this.mMaxMana = this.getEquipment().getMaxMana();
        if (this.mMaxHealth < 1) this.mMaxHealth = 1;
        this.mDefense = this.getEquipment().getDefense();
        this.mArmor = this.getEquipment().getArmor();
        this.mResistance = this.getEquipment().getResistance();
        // A change of zero still caps current mana at the new maximum.
        this.updateMana(0);

        this.mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(this.mMaxHealth);
        // Current health is capped when max health drops below it.
        if (this.mPlayer.getHealth() > this.mMaxHealth) this.mPlayer.setHealth(this.mMaxHealth);

        double movementSpeed = this.getStat(Stat.MOVEMENT_SPEED) / 100.0;
        double multiplicativeSpeed = this.getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) / 100.0;
        float walkSpeed = (float) ((float) (this.getStat(Stat.WALK_SPEED) * 0.01f) + movementSpeed);
        // Example: WALK_SPEED 10 and MOVEMENT_SPEED 5 give 0.1 + 0.05 = 0.15, so 1.15 × the
        // default walk speed. A multiplicative value of -100, as set while stunned, multiplies by
        // 0 and stops walking.
        this.mPlayer.setWalkSpeed((float) (Constants.DEFAULT_WALK_SPEED * (1.0f + walkSpeed) * (1.0 + multiplicativeSpeed)));

        // ATTACK_SPEED is a percent; for example, 20 gives each held weapon a modifier of 1.2.
        if (this.mMainHand.mWeapon != null) this.mMainHand.mWeapon.setAttackSpeedModifier(1 + (this.getStat(Stat.ATTACK_SPEED) / 100.0));
        if (this.mOffHand.mWeapon != null) this.mOffHand.mWeapon.setAttackSpeedModifier(1 + (this.getStat(Stat.ATTACK_SPEED) / 100.0));
        // Block strength is the equipment's block plus the SHIELD_STRENGTH stat; recovery comes
        // from the equipment alone.
        this.setShieldStats(this.getEquipment().getBlock() + this.getStat(Stat.SHIELD_STRENGTH), this.getEquipment().getBlockRecovery());

        if (updateCDs) this.putOnCooldown();
        this.updateAbsorptionPercentage();
        this.updateMana();
        this.getSkillCollection().prepareActiveSkills();
        // In creative mode the inventory buttons are not redrawn.
        if (mPlayer.getGameMode() != GameMode.CREATIVE) {
            this.updateCharacterInfo();
            this.updateEquipmentButton();
        }
        if (this.mScoreboard.mTemplate != null && this.mScoreboard.mTemplate instanceof CooldownTemplate) this.mScoreboard.updateScoreboard();
        this.updateInventorySync();
    }

    /**
     * When synced, stat items more than one level above the synced level are level-synced before
     * their tooltips are refreshed. Example: synced to 10, a level 11 item is left alone and a
     * level 12 item is scaled.
     */
    public void updateInventorySync() {
        for (ItemStack item : this.mPlayer.getInventory().getContents()) {
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem != null) {
                if (this.isLevelSynced() && rpgItem.mLevel > this.getSyncedLevel() + 1 && rpgItem instanceof RPGStatItem) {
                    ((RPGStatItem) rpgItem).levelSync(this.getSyncedLevel());
                }
                rpgItem.updateTooltip(item, this.mPlayer);
            }
        }
        for (ItemStack item : this.mPlayer.getInventory().getArmorContents()) {
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem != null) {
                if (this.isLevelSynced() && rpgItem.mLevel > this.getSyncedLevel() + 1 && rpgItem instanceof RPGStatItem) {
                    ((RPGStatItem) rpgItem).levelSync(this.getSyncedLevel());
                }
                rpgItem.updateTooltip(item, this.mPlayer);
            }
        }
    }

    /**
     * A class item needs a matching mClass when it names a class. A stat item's level is compared
     * with the real class level, not the synced one, and is not checked before a class loads.
     */
    public boolean canUseItem(RPGItem rpgItem) {
        if (rpgItem instanceof RPGClassItem) {
            RPGClassItem classItem = (RPGClassItem) rpgItem;
            if (classItem.getRequiredClass() != null) {
                if (this.mClass != classItem.getRequiredClass()) return false;
            }
        }
        if (rpgItem instanceof RPGStatItem) {
            RPGStatItem statItem = (RPGStatItem) rpgItem;
            if (this.mClassData != null) {
                if (statItem.getLevel() > this.mClassData.mLevel) return false;
            }
        }
        return true;
    }

    /**
     * create() runs only the first time an id is seen. Every call marks the id as present in the
     * current stat pass, which keeps it from being removed.
     */
    public void registerEnchantment(RPGEnchantment enchantment) {
        if (!this.mEnchantments.containsKey(enchantment.mId)) {
            this.mEnchantments.put(enchantment.mId, enchantment);
            enchantment.create();
        }
        this.mTempEnchantments.add(enchantment.mId);
    }

    public void equipRPGEquipment(final RPGEquipment equipment, final RPGEquipSlot slot) {
        this.getEquipment().equipRPGEquipment(equipment, slot);
    }

    public void addStats(final Stat stat, final double amt) {
        this.getEquipment().addStat(stat, amt);
    }

    public WeaponSlot getMainHandHolder() {
        return this.mMainHand;
    }

    public WeaponSlot getOffHandHolder() {
        return this.mOffHand;
    }

    /**
     * A deferred pass runs one tick later; each deferred call schedules its own pass.
     */
    public void calculateStats(boolean instant, boolean cooldown) {
        if (instant) {
            this.calculateStatsCooldown(cooldown);
        } else {
            Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
                this.calculateStatsCooldown(cooldown);
            }, 1);
        }
    }

    public void calculateStats(boolean instant) {
        this.calculateStats(instant, false);
    }

    /**
     * Puts the weapon's material on a vanilla item cooldown of getAttackSpeedTime() ticks, which
     * shows the attack delay on items of that material. Bows are left out.
     */
    public void putOnCooldown() {
        if (this.mMainHand.mWeapon != null && this.mMainHand.mWeapon.mWeapon != WeaponType.BOW) {
            this.mPlayer.setCooldown(this.mMainHand.mWeapon.mMaterial, this.mMainHand.mWeapon.getAttackSpeedTime());
        }
    }

    /**
     * Blinds the player and shows a Loading title with durations long enough to last until loading
     * ends. Then, off the main thread, either requests the data from the proxy or reads it
     * locally.
     */
    public void loadData() {
        this.mLoading = true;
        FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.GRAY + "Loading your player data...");
        this.mPlayer.sendTitle(" ", ChatColor.GRAY + "Loading...", 0, 1999980, 0);
        this.mPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 1999980, 0));
        this.mPlugin.mPanning.addPlayer(mPlayer);
        Bukkit.getScheduler().runTaskAsynchronously(this.mPlugin, () -> {
            if (this.mPlugin.mProxyData) {
                this.mProxyDataRunnable = new BukkitRunnable() {
                    public void run() {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, ChatColor.RED + "Could not load your data from the proxy server! Please relog and try again.");
                        mPlayer.sendTitle(" ", ChatColor.translateAlternateColorCodes('&', "&4< &cFailed to load &4>"), 0, 1999980, 0);
                    }
                };
                // If nothing arrives within 100 ticks, the failure notice runs. Replies reach
                // loadBaseData and loadClass.
                this.mProxyDataRunnable.runTaskLater(this.mPlugin, 100L);
                this.mPlayer.sendPluginMessage(this.mPlugin, "spellforged:playerdata-base", new byte[0]);
            } else {
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.GRAY + "Proxy Data not in use. Loading local data...");
                this.loadLocalData(false);
            }
        });
    }

    /**
     * The first call cancels the proxy timeout and nulls it, so the welcome sequence is scheduled
     * only once. The welcome messages come after 60 ticks; 120 ticks later mLoading is cleared,
     * the long blindness becomes a one-second one, and login music starts.
     */
    public void loadBaseData(byte[] bytes) {
        if (this.mProxyDataRunnable != null) {
            this.mProxyDataRunnable.cancel();
            this.mProxyDataRunnable = null;

            Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                this.mPlugin.mHandbookManager.refreshEntries(this.mPlayer, this);
                this.updateNameTag();
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.WHITE + "Player data loaded successfully!");
                this.mPlayer.sendTitle(ChatColor.translateAlternateColorCodes('&', "&7[&f!&7]"), ChatColor.translateAlternateColorCodes('&', "&7For the best experience, &fenable Particles to 'All'&7, and &fenable Noteblock sounds."), 20, 80, 20);
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&7For the best experience, &fenable Particles to 'All'&7, and &fenable Noteblock sounds."));
                FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&7You can enable these in your &fMinecraft Options menu."));
                Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                    // Skipped if the player has left in the meantime, which leaves mLoading set.
                    if (!this.mPlayer.isOnline() || !this.mPlayer.isValid()) return;
                    this.mLoading = false;
                    this.mPlayer.removePotionEffect(PotionEffectType.BLINDNESS);
                    this.mPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20, 0));
                    this.mMusic.playAmbientMusicPack(this.mPlugin.mLoginMusicPack);
                }, 120L);
            }, 60L);
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.GRAY + "Proxy Data detected. Loading...");
        }

        // The payload is "key###json", as built by sendDataToProxy; for example, music###["a","b"]
        // adds a and b to the music discoveries. Unknown keys are ignored.
        String[] split = new String(bytes, StandardCharsets.UTF_8).split("###");
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(split[1]);
        switch (split[0]) {
            case "options":
                this.mOptions.deserialize(jsonElement.getAsJsonObject());
                break;
            case "guidebook_entries":
                for (JsonElement element : jsonElement.getAsJsonArray()) {
                    this.mGuidebookEntries.add(element.getAsString());
                }
                break;
            case "music":
                for (JsonElement element : jsonElement.getAsJsonArray()) {
                    this.mMusicDiscoveries.add(element.getAsString());
                }
        }
    }

    /**
     * Each class arrives as its own message; the list is re-sorted by mId after every addition.
     */
    public void loadClass(byte[] bytes) {
        JsonParser parser = new JsonParser();
        JsonObject classObj = parser.parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        this.mClasses.add(new ClassData(classObj));
        this.mClasses.sort(Comparator.comparingInt(o -> o.mId));
    }

    /**
     * Cancels a pending proxy timeout, then reads or creates the local file. proxySend also
     * uploads the result to the proxy.
     */
    public void loadLocalData(boolean proxySend) {
        if (this.mProxyDataRunnable != null) {
            this.mProxyDataRunnable.cancel();
            this.mProxyDataRunnable = null;
        }

        UserConfigHandler user = new UserConfigHandler(this.mPlugin, this.mPlayer.getUniqueId());
        user.createData(mPlayer, this);
        user.update(mPlayer);
        JsonObject json = user.getJsonObject();
        this.loadData(json);

        if (proxySend) {
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, "Local Data loaded. Saving your data to proxy...");
            this.sendDataToProxy(json);
        }
    }

    /**
     * Options and discovery sets are filled directly, and the class objects are parsed into a
     * local list. The class list and every player-facing call are deferred to the main thread with
     * runTask, and mLoading is cleared 120 ticks after that.
     */
    private void loadData(JsonObject json) {
        if (json.has("options")) {
            this.mOptions.deserialize(json.get("options").getAsJsonObject());
        }
        if (json.has("guidebook_entries")) {
            for (JsonElement element : json.getAsJsonArray("guidebook_entries")) {
                this.mGuidebookEntries.add(element.getAsString());
            }
        }
        if (json.has("music")) {
            for (JsonElement element : json.getAsJsonArray("music")) {
                this.mMusicDiscoveries.add(element.getAsString());
            }
        }
        List<ClassData> classData = new ArrayList<>();
        JsonArray classArray = json.getAsJsonArray("classes");
        for (JsonElement element : classArray) {
            JsonObject classJson = element.getAsJsonObject();
            classData.add(new ClassData(classJson));
        }
        Bukkit.getScheduler().runTask(this.mPlugin, () -> {
            if (!this.mPlayer.isOnline()) return;
            this.mClasses.addAll(classData);
            this.mPlugin.mHandbookManager.refreshEntries(this.mPlayer, this);
            this.updateNameTag();
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.WHITE + "Player data loaded successfully!");
            this.mPlayer.sendTitle(ChatColor.translateAlternateColorCodes('&', "&7[&f!&7]"), ChatColor.translateAlternateColorCodes('&', "&7For the best experience, &fenable Particles to 'All'&7, and &fenable Noteblock sounds."), 20, 80, 20);
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&7For the best experience, &fenable Particles to 'All'&7, and &fenable Noteblock sounds."));
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&7You can enable these in your &fMinecraft Options menu."));
            Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> {
                if (!this.mPlayer.isOnline()) return;
                this.mLoading = false;
                this.mPlayer.removePotionEffect(PotionEffectType.BLINDNESS);
                this.mPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20, 0));
                this.mMusic.playAmbientMusicPack(this.mPlugin.mLoginMusicPack);
            }, 120L);
        });
    }

    /**
     * Writes options, guidebook entries and music discoveries into the stored JSON.
     */
    private void save(UserConfigHandler user) {
        JsonObject json = user.getJsonObject();
        json.add("options", this.mOptions.serialize());

        JsonArray guidebookEntries = new JsonArray();
        for (String str : this.mGuidebookEntries) {
            guidebookEntries.add(str);
        }
        json.add("guidebook_entries", guidebookEntries);

        JsonArray musicDiscoveries = new JsonArray();
        for (String str : this.mMusicDiscoveries) {
            musicDiscoveries.add(str);
        }
        json.add("music", musicDiscoveries);

        JsonArray classes = json.get("classes").getAsJsonArray();
        // The active character is serialized with this player's current state before the classes
        // are rebuilt.
        if (this.mClassData != null) {
            JsonObject classData = this.mClassData.serialize(this);
            if (this.mClasses.size() > classes.size()) {
                classes.add(classData);
            }
        }
        // Whatever the stored array held, the written classes array is rebuilt from the mJson of
        // each entry in mClasses, in list order, with ids renumbered from 0; for example, ids 0, 2
        // and 5 are written as 0, 1 and 2.
        JsonArray newClasses = new JsonArray();
        int newId = 0;
        for (ClassData data : this.mClasses) {
            data.mId = newId;
            data.mJson.addProperty("id", newId);
            newClasses.add(data.mJson);
            newId++;
        }
        classes = newClasses;
        json.add("classes", classes);
        user.writeJson(json);
    }

    /**
     * Nothing is written while mLoading is set, so a profile that is still loading never replaces
     * the stored one. The callback runs right after the local write, while the proxy messages are
     * still queued.
     */
    public void saveData(PlayerData.OnDataSave onDataSave) {
        if (this.mLoading) return;
        UserConfigHandler user = new UserConfigHandler(this.mPlugin, this.mPlayer.getUniqueId());
        this.save(user);
        if (this.mPlugin.mProxyData) {
            JsonObject json = user.getJsonObject();
            this.sendDataToProxy(json);
        }
        if (onDataSave != null) onDataSave.onDataSave();
    }

    /**
     * Starts with a lock message and an empty class message, then sends each non-class key 2 ticks
     * apart, then one class every 2 ticks, and ends with another lock message. Example: with 3
     * base keys and 2 classes, messages go at ticks 0, 2 and 4, then 6 and 8, and the closing lock
     * at 10.
     */
    public void sendDataToProxy(JsonObject json) {
        this.mPlayer.sendPluginMessage(this.mPlugin, "spellforged:playerdata-lock", new byte[0]);
        this.mPlayer.sendPluginMessage(this.mPlugin, "spellforged:playerdata-class", new byte[0]);
        int i = 0;
        for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("classes")) continue;
            Bukkit.getScheduler().runTaskLater(this.mPlugin, () -> this.mPlayer.sendPluginMessage(this.mPlugin, "spellforged:playerdata-base", (entry.getKey() + "###" + entry.getValue().toString()).getBytes()), i * 2);
            ++i;
        }
        final JsonArray classes = json.get("classes").getAsJsonArray();
        new BukkitRunnable() {
            int index = 0;
            public void run() {
                if (index >= classes.size()) {
                    this.cancel();
                    mPlayer.sendPluginMessage(mPlugin, "spellforged:playerdata-lock", new byte[0]);
                    return;
                }
                JsonObject classObj = classes.get(index).getAsJsonObject();
                mPlayer.sendPluginMessage(mPlugin, "spellforged:playerdata-class", classObj.toString().getBytes());
                this.index++;
            }
        }.runTaskTimer(this.mPlugin, (i * 2), 2L);
    }

    /**
     * XP within the current level, not the total; 0 with no class.
     */
    public int getXP() {
        if (this.mClassData != null) {
            return this.mClassData.mXp;
        } else {
            return 0;
        }
    }

    /**
     * The full requirement of the current level, not what remains; 0 above level 14 or with no
     * class.
     */
    public int getXPUntilNext() {
        if (this.mClassData != null && this.mClassData.mLevel <= LEVEL_INFO.length) {
            return LEVEL_INFO[this.mClassData.mLevel - 1][0];
        }
        return 0;
    }

    /**
     * Clamped to the table. Example: level 3 gives 350, level 0 gives 100, and any level of 14 or
     * more gives 4750.
     */
    public static int getXPForLevel(int level) {
        if (level < 1) {
            return LEVEL_INFO[0][0];
        } else if (level >= LEVEL_INFO.length) {
            return LEVEL_INFO[LEVEL_INFO.length - 1][0];
        } else {
            return LEVEL_INFO[level - 1][0];
        }
    }

    /**
     * Queues the amount and, unless a drip is already running, starts one. Needs a loaded class;
     * otherwise nothing is queued.
     */
    public void giveXP(int amount) {
        if (this.mClassData != null) {
            this.mXpGive = mXpGive + amount;
            if (mRunnable == null) {
                this.mRunnable = new BukkitRunnable() {
                    public void run() {
                        if (!mPlayer.isOnline() || mClassData == null) {
                            // XP still on its way is dropped with the character it was for.
                            mXpGive = 0;
                            this.cancel();
                            mRunnable = null;
                        } else {
                            if (mClassData.mLevel <= LEVEL_INFO.length) {
                                int requirement = LEVEL_INFO[mClassData.mLevel - 1][0];
                                // Each tick moves 2% of the current requirement, then a final
                                // smaller remainder. Example at level 1 (100 needed): 5 XP arrives
                                // as 2, 2 and then 1 over three ticks. After a level-up the chunk
                                // grows with the new requirement.
                                if (mXpGive >= (int) (requirement * 0.02)) {
                                    int add = (int) (requirement * 0.02);
                                    mClassData.mXp = mClassData.mXp + add;
                                    mClassData.mTotalXp = mClassData.mTotalXp + add;
                                    mXpGive = mXpGive - add;
                                } else {
                                    mClassData.mXp = mClassData.mXp + mXpGive;
                                    mClassData.mTotalXp = mClassData.mTotalXp + mXpGive;
                                    mXpGive = 0;
                                    this.cancel();
                                    mRunnable = null;
                                }
                                updateXP();
                            } else {
                                mClassData.mXp = mClassData.mXp + mXpGive;
                                mClassData.mTotalXp = mClassData.mTotalXp + mXpGive;
                                mXpGive = 0;
                                this.cancel();
                                mRunnable = null;
                            }
                        }
                    }
                };
                this.mRunnable.runTaskTimer(this.mPlugin, 0, 1L);
            }
        }
    }

    /**
     * Sets the XP bar to mXp / requirement; for example, 175 of 350 shows half. At 1 or more the
     * character levels up. Below 0 the XP is reset to 20% of the requirement.
     */
    public void updateXP() {
        if (this.mClassData != null) {
            if (this.mClassData.mLevel <= LEVEL_INFO.length) {
                int requirement = LEVEL_INFO[this.mClassData.mLevel - 1][0];
                int totalReq = 0;
                for (int i = 0; i < this.mClassData.mLevel - 1; i++) {
                    totalReq = totalReq + LEVEL_INFO[i][0];
                }

                float percent = (float) this.mClassData.mXp / requirement;
                // mXp restarts at 0, so XP beyond the requirement is not carried into the new
                // level.
                if (percent >= 1.0f) {
                    this.mPlayer.setExp(0);
                    this.mClassData.mXp = 0;
                    int weaponPoints = LEVEL_INFO[this.mClassData.mLevel - 1][1];
                    int classPoints = LEVEL_INFO[this.mClassData.mLevel - 1][2];
                    int allocatePoints = LEVEL_INFO[this.mClassData.mLevel - 1][4];
                    int oldHealth = Utils.getAccumulativeHealth(this.mClassData.mLevel);
                    int newHealth = Utils.getAccumulativeHealth(this.mClassData.mLevel + 1);
                    int oldMana = getAccumulativeMana(this.mClassData.mLevel, this.mClass);
                    int newMana = getAccumulativeMana(this.mClassData.mLevel + 1, this.mClass);
                    this.mClassData.mLevel = this.mClassData.mLevel + 1;

                    // Every level-up grants one skill point and refills mana to the new maximum.
                    this.mSkillCollection.setSkillPoints(this.mSkillCollection.getSkillPoints() + 1);
                    this.mMaxMana = newMana;
                    this.mMana = this.mMaxMana;
                    this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2.0f, 1.25f);
                    this.mPlayer.getWorld().playSound(this.mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1.25f);
                    this.mPlayer.getWorld().playSound(this.mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.5f, 1.25f);
                    this.mPlayer.getWorld().playSound(this.mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.0f);
                    FormattedMessage.sendMessage(this.mPlayer, MessageFormat.LEVEL, ChatColor.GREEN + "You have leveled up to " + ChatColor.AQUA + ChatColor.BOLD + "Level "
                        + this.mClassData.mLevel + "!");
                    int healthChange = (newHealth - oldHealth);
                    int manaChange = (newMana - oldMana);
                    // The Base Health line prints only when the accumulative health rises between
                    // the two levels; the mana line follows the same rule.
                    if ((newHealth - oldHealth) > 0) this.mPlayer.sendMessage("  " + Utils.getColor("#e87474") + "+" + healthChange + Utils.getColor("#ff4a4a") + " Base Health");
                    if ((newMana - oldMana) > 0) this.mPlayer.sendMessage("  " + Utils.getColor("#5fd6e8") + "+" + manaChange + Utils.getColor("#3bdeff") + " Base Mana");
                    this.mPlayer.sendMessage("");
                    this.mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + Utils.getColor("#ffb300") + "1" + Utils.getColor("#db4d00") + " Skill Points");
                    if (allocatePoints > 0) this.mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + allocatePoints + ChatColor.WHITE + " Attribute Points");

                    // Attributes are grouped by how many base points they gained, so two
                    // attributes gaining 2 and one gaining 1 print as two lines: "+2 A, B" and "+1
                    // C". Each line takes the color of its first attribute, and the line order
                    // follows the HashMap.
                    Map<Integer, List<AttributeStat>> samePoints = new HashMap<>();
                    Map<AttributeStat, Integer> points = new HashMap<>();
                    for (AttributeStat attribute : AttributeStat.values()) {
                        int totalPoints = getAccumulativeBaseAttribute(this.mClass, attribute, this.mClassData.mLevel);
                        int diff = totalPoints - getAccumulativeBaseAttribute(this.mClass, attribute, this.mClassData.mLevel - 1);
                        if (diff > 0) {
                            List<AttributeStat> pointsList = samePoints.get(diff);
                            if (pointsList == null) {
                                pointsList = new ArrayList<>();
                            }
                            pointsList.add(attribute);
                            samePoints.put(diff, pointsList);
                            points.put(attribute, diff);
                        }
                    }
                    for (Integer amt : samePoints.keySet()) {
                        List<String> attributeNames = new ArrayList<>();
                        List<AttributeStat> attributeStats = samePoints.get(amt);
                        for (AttributeStat stat : attributeStats) {
                            attributeNames.add(stat.getColor() + stat.getSymbol() + " " + stat.getName());
                        }
                        this.mPlayer.sendMessage("  " + ChatColor.GREEN + "+" + attributeStats.get(0).getColor() + amt + " " + String.join(", ", attributeNames));
                    }

                    // Skill data is saved before the collection is cached at the new level; any
                    // skill that returns as new is announced.
                    SkillCollection cache = this.getSkillCollection();
                    cache.saveSkillData();
                    List<Skill> newSkills = cache.cache(this.getLevel());
                    if (newSkills.size() > 0) {
                        this.mPlayer.sendMessage("");
                        for (Skill skill : newSkills) {
                            this.mPlayer.sendMessage(ChatColor.GREEN + "  +" + Constants.SKILL_COLOR_DARK + "New Skill: " + Constants.SKILL_COLOR + skill.getName());
                        }
                    }

                    // The recursive updateXP shows the empty bar at the new level, or the
                    // above-table state after reaching level 15.
                    this.calculateStats(true);
                    this.updateXP();
                    this.updateMana(0);
                    Utils.healEntity(this.mPlayer, 99999);
                    // Three points 120° apart circle the player, turning 10° and climbing a
                    // further 0.165 blocks per tick while the radius shrinks by 0.1. After about
                    // 20 ticks the radius reaches 0 and the finale plays.
                    new BukkitRunnable() {
                        // Read now: the title comes about 20 ticks later, when the player may be
                        // back on the character menu with no character.
                        final int level = mClassData.mLevel;
                        double radius = 2.0;
                        double rotation = 0.0;
                        double y = 0.0;
                        int r = 255;
                        int g = 255;
                        int b = 100;
                        public void run() {
                            this.y += 0.165;
                            this.rotation += 10;
                            Location loc = mPlayer.getLocation();
                            for (int i = 0; i < 3; i++) {
                                double radian = Math.toRadians(this.rotation + i * 120);
                                loc.add(Math.cos(radian) * radius, this.y, Math.sin(radian) * radius);
                                ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(r, g, b), 1.0f), 0.1f, 0.1f, 0.1f, 0, 2, loc, 40);
                                ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.1f, 0.1f, 0.1f, 0, 3, loc, 40);
                                // The finale runs inside the loop on the first point that sees a
                                // radius of 0, and return ends this run.
                                if (radius <= 0.0) {
                                    this.cancel();
                                    World world = mPlayer.getWorld();
                                    for (AttributeStat attribute : points.keySet()) {
                                        int totalPoints = points.get(attribute);
                                        ParticleEffect.SPELL_INSTANT.display(mPlayer, 2f, 0.25f, 2f, 1.0f, totalPoints * 8, mPlayer.getLocation().add(0, 0.4, 0), 40);
                                        // Each attribute gained gets its own short burst of
                                        // symbols around the player, lasting round(points × 1.5)
                                        // ticks; 4 points last 6 ticks.
                                        new BukkitRunnable() {
                                            Location loc = mPlayer.getLocation();
                                            int t = 0;
                                            public void run() {
                                                t = t + 1;
                                                Location l = this.loc.clone();
                                                l.add(RANDOM.nextDouble(-3.25, 3.25), RANDOM.nextDouble() * 0.75, RANDOM.nextDouble(-3.25, 3.25));
                                                attribute.spawnStat(l);
                                                if (t >= (int) Math.round(totalPoints * 1.5)) {
                                                    this.cancel();
                                                }
                                            }
                                        }.runTaskTimer(mPlugin, 0, 1L);
                                    }

                                    ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0, 0, 0, 0.325f, 165, loc, 40);
                                    ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.2f, 50, loc, 40);
                                    new BukkitRunnable() {
                                        int t = 0;
                                        public void run() {
                                            t = t + 1;
                                            Location loc = mPlayer.getLocation().add(0, 1, 0);
                                            ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 2, loc, 40);
                                            ParticleEffect.VILLAGER_HAPPY.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 1, loc, 40);

                                            if (t >= 50) {
                                                this.cancel();
                                            }
                                        }
                                    }.runTaskTimer(mPlugin, 0, 1L);

                                    world.playSound(mPlayer.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST, 2, 1.25f);
                                    world.playSound(mPlayer.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 2, 1.5f);
                                    world.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 2, 1f);
                                    world.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2, 1f);
                                    // The title is sent only when the LEVEL_UP_TITLE option is on.
                                    final Boolean showTitle = (Boolean) mOptions.getOptionValue(RPGOption.LEVEL_UP_TITLE);

                                    if (showTitle) {
                                        mPlayer.sendTitle("" + ChatColor.GREEN + ChatColor.AQUA + "Level Up!" + ChatColor.GREEN, ChatColor.YELLOW + "[" + ChatColor.GREEN + (level - 1) + ChatColor.YELLOW + " -> " + ChatColor.GREEN + level + ChatColor.YELLOW + "]", 10, 60, 10);
                                    }
                                    return;
                                }
                                // Undoes this point's offset so the next point starts from the
                                // player's location again.
                                loc.subtract(Math.cos(radian) * radius, this.y, Math.sin(radian) * radius);
                            }
                            radius = radius - 0.1;
                        }
                    }.runTaskTimer(Core.getInstance(), 0, 1L);
                } else if (percent < 0.0f) {
                    // Example: a requirement of 350 resets mXp to 70, and the recursive call shows
                    // the bar at 0.2.
                    this.mClassData.mXp = (int) (requirement * 0.2);
                    this.updateXP();
                    this.mPlayer.sendMessage(ChatColor.RED + "The XP amounts were changed in a way where your experience for this level was in the negative percentages. This has been restored, and as compensation you are at 20% of the way until the next level.");
                } else {
                    this.mPlayer.setExp(percent);
                }
                // The vanilla level number shows the synced level when synced.
                this.mPlayer.setLevel(this.getSyncedLevel());
            } else {
                this.mPlayer.setExp(0);
                this.mPlayer.setLevel(this.getSyncedLevel());
            }
        }
    }

    /**
     * Clamps to 0..mMaxMana, then redraws the food bar.
     */
    public void setMana(double mana) {
        this.mMana = mana;
        if (this.mMana >= this.mMaxMana) {
            this.mMana = this.mMaxMana;
        } else if (this.mMana < 0) {
            this.mMana = 0;
        }
        this.updateMana();
    }

    /**
     * Adds the change and caps the result at mMaxMana before redrawing the food bar.
     */
    public void updateMana(double change) {
        this.mMana = this.mMana + change;
        if (this.mMana >= this.mMaxMana) {
            this.mMana = this.mMaxMana;
        }
        this.updateMana();
    }

    /**
     * Mana is shown on the food bar. With LOW_MANA_SPRINT on, it maps to 7..20, keeping food above
     * the vanilla sprint limit of 6; otherwise it maps to 0..20. Example: 500 of 1000 gives 13
     * with the option on and 10 with it off.
     */
    private void updateMana() {
        double manaPercent = this.mMana / mMaxMana;
        int foodLevel;
        if ((boolean) this.mOptions.getOptionValue(RPGOption.LOW_MANA_SPRINT)) {
            foodLevel = 7 + (int) (13.0 * manaPercent);
        } else {
            foodLevel = (int) (20 * manaPercent);
        }

        // Any mana above 0 shows at least one food point.
        if (foodLevel <= 0 && this.mMana > 0) foodLevel = 1;

        ItemStack item = this.mPlayer.getInventory().getItemInMainHand();
        RPGItem rpgItem = Utils.getRPGItem(item);
        if (rpgItem != null) {
            if (rpgItem instanceof RPGConsumable) {
                ItemMeta meta = item.getItemMeta();
                // A non-potion consumable in hand caps food at 19, because vanilla food can only
                // be eaten below a full bar.
                if (!(meta instanceof PotionMeta) && foodLevel > 19) {
                    foodLevel = 19;
                }
            }
        }
        this.mPlayer.setFoodLevel(foodLevel);
    }

    /**
     * Sets the slot's own cooldown and gives both slots a dual-wield cooldown of 2.
     */
    public void setWeaponSlotCooldown(WeaponSlot slot, int cd) {
        slot.setCooldown(cd);
        this.mOffHand.mDualWieldCD = 2;
        this.mMainHand.mDualWieldCD = 2;
    }

    public double getMana() {
        return this.mMana;
    }

    /**
     * Wraps a combo key name in bold blue brackets for the casting prompt.
     */
    private String getClickEncase(String inner) {
        return Utils.getColor("#2997ff") + ChatColor.BOLD + "[" + Utils.getColor("#29dfff") + ChatColor.BOLD + inner + Utils.getColor("#2997ff") + ChatColor.BOLD + "]";
    }

    /**
     * Adds the target to mLowHP when its health fraction is at or below the option percent.
     * Example: option 25 and health 20 of 100 gives 0.2 ≤ 0.25, so the target is added.
     */
    public void updateLowHPGlow(Player target) {
        double optionPercent = ((double)(int) this.mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW)) / 100.0d;
        double hpPercent = target.getHealth() / target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

        if (hpPercent <= optionPercent) {
            this.mLowHP.add(target.getUniqueId());
        }
    }

    /**
     * Re-checks every tracked member: one still low keeps glowing for this player, while one that
     * has recovered is dropped and stops glowing. Players no longer online are dropped.
     */
    public void updateLowHPGlows() {
        double optionPercent = ((double)(int) this.mOptions.getOptionValue(RPGOption.LOW_HEALTH_GLOW)) / 100.0d;
        Iterator<UUID> it = this.mLowHP.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            Player player = Bukkit.getPlayer(uuid);

            if (player != null) {
                double hpPercent = player.getHealth() / player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                if (hpPercent <= optionPercent) {
                    this.mPlugin.mGlowingAPI.setGlowing(player, this.mPlayer);
                } else {
                    it.remove();
                    this.mLowHP.remove(uuid);
                    if (this.mPlugin.mGlowingAPI.isGlowingFor(player, this.mPlayer)) {
                        this.mPlugin.mGlowingAPI.stopGlowing(player, this.mPlayer);
                    }
                }
            } else {
                it.remove();
                this.mLowHP.remove(uuid);
            }
        }
    }

    /**
     * Sends the team packet to every other online player, then rebuilds the custom name tag. A
     * PREFIX title adds the name line before the title line, a SUFFIX title adds them the other
     * way round, and with no title only the name is added.
     */
    public void updateNameTag() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getUniqueId().equals(this.mPlayer.getUniqueId())) {
                this.updateNameTag(player);
            }
        }
        PlayerTitle title = this.mClassData != null ? this.mClassData.getTitle() : null;
        this.getNameTag().clearLines();
        if (title != null) {
            switch (title.getAffixType()) {
                case PREFIX:
                    this.getNameTag().addLine(Utils.getColor("#75d8ff") + this.mPlayer.getName());
                    this.getNameTag().addLine(Utils.getColor("#29c6ff") + title.getTitle());
                    break;
                case SUFFIX:
                    this.getNameTag().addLine(Utils.getColor("#29c6ff") + title.getTitle());
                    this.getNameTag().addLine(Utils.getColor("#75d8ff") + this.mPlayer.getName());
                    break;
            }
        } else {
            this.getNameTag().addLine(Utils.getColor("#75d8ff") + this.mPlayer.getName());
        }
        this.getNameTag().broadcastTagToTracked(true);
    }

    /**
     * Creates a team named after this player on a new Scoreboard, builds a
     * PacketPlayOutScoreboardTeam from it, and passes the packet to the viewer's CraftPlayer
     * handle.
     */
    public void updateNameTag(Player viewer) {
        ScoreboardTeam playerTeam = new ScoreboardTeam(new Scoreboard(), this.mPlayer.getName());
        playerTeam.g().add(this.mPlayer.getName());
        playerTeam.a(ScoreboardTeamBase.EnumNameTagVisibility.b);
        PacketPlayOutScoreboardTeam packet = PacketPlayOutScoreboardTeam.a(playerTeam, true);
        ((CraftPlayer) viewer).getHandle().b.a(packet);
    }

    private void updateNameTag(Player viewer, PacketPlayOutScoreboardTeam packet) {

    }

    public int getBowChargeTime() {
        return mBowChargeTime;
    }

    /**
     * Returns the first quest flagged as tracked, or null.
     */
    public QuestData getTrackedQuest() {
        for (QuestData questData : this.mQuestData) {
            if (questData.mTracked) return questData;
        }
        return null;
    }

    public void updateQuestVisibility() {
        this.mPlugin.mNPCManager.updateQuestVisibility(this.mPlayer);
    }

    /**
     * Only acts with a loaded class. The reset runs in the saveData callback, so it happens only
     * if saveData writes, which it does not while mLoading is set.
     */
    public void logout() {
        if (this.mClassData == null) {
            FormattedMessage.sendMessage(this.mPlayer, MessageFormat.WARNING, ChatColor.RED + "You are already logged out!");
            return;
        } else {
            this.saveData(() -> {
                // Statuses are removed from the list before they are cancelled.
                Iterator<TemporaryStatus> it = mStatuses.iterator();
                while (it.hasNext()) {
                    TemporaryStatus status = it.next();
                    it.remove();
                    status.cancel();
                }
                this.setTarget(null);
                this.mMainBackItem.setBackWeapon(null);
                this.mOffBackItem.setBackWeapon(null);
                this.clearTargetBys();
                this.mSkillCollection.clearCollectionData();
                this.mSkillPalettes.clear();
                this.getAttributes().clear();
                this.getQuestDataList().clear();
                this.getTimerData().clear();
                this.getProfessions().clear();
                this.setMainHandAttack(null);
                this.setOffHandAttack(null);
                if (this.mBody != null) {
                    this.mBody.destroy();
                    this.mBody = null;
                }

                this.mZone = null;
                this.mZones.clear();
                this.mCoins = 0;
                this.mInstanceOrigin = null;
                this.mScoreboard.mTemplate = null;
                this.mScoreboard.updateScoreboard();
                // With mClassData null, isLoggedIn is false, so initiateRunnable goes back to
                // showing the login titles.
                this.mClassData = null;
                this.mClass = ClassType.WARRIOR;

                // Clears the whole inventory, including the button items and purse, after the save
                // has already run.
                this.mPlayer.getInventory().clear();
                this.mMusic.clearMusic(true);
                this.mMusic.playAmbientMusicPack(this.mPlugin.mLoginMusicPack);
                this.mPlayer.setLevel(0);
                this.mPlayer.setExp(0.0f);
                this.updateNameTag();
                this.updateStatusList();
                Plugin.getInstance().mZoneManager.unregisterPlayer(this.mPlayer);
                this.mLevelSync = null;
                this.addToPanning();
                this.mPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20, 0));
            });
        }
    }

    private void addToPanning() {
        this.mPlugin.mPanning.addPlayer(mPlayer);
    }

    public boolean isLoggedIn() {
        return this.mClassData != null;
    }

    /**
     * The per-tick driver. Before login it animates the login title and AFK prompt; after login it
     * handles cooldowns, enchantment ticks, mana regen, tracking particles, periodic saves, regen
     * and the action bar. It cancels itself once the player goes offline.
     */
    public void initiateRunnable() {
        // The lambda cannot refer to task before runTaskTimer returns, so the id is passed through
        // this holder. It is set before the first run, which comes a tick later.
        final AtomicInteger taskId = new AtomicInteger(-1);
        final CooldownManager cooldown = this.mPlugin.mCooldowns;
        final AtomicInteger t = new AtomicInteger();
        final AtomicInteger manaCD = new AtomicInteger();
        final ExpandingTitle title = new ExpandingTitle(this.mPlugin.mServerName, 1, ChatColor.of("#9ce4ff"), ChatColor.WHITE);
        final ExpandingTitle toPlay = new ExpandingTitle("Left Click to begin...", 21, ChatColor.of("#9ce4ff"), ChatColor.WHITE);
        final ExpandingTitle resume = new ExpandingTitle("Left Click to resume", 5, ChatColor.of("#9ce4ff"), ChatColor.WHITE);
        final StringBuilder messageBuilder = new StringBuilder();

        final BukkitTask task = Bukkit.getScheduler().runTaskTimer(this.mPlugin, () -> {
            if (!this.mPlayer.isOnline()) {
                Bukkit.getScheduler().cancelTask(taskId.get());
                return;
            }
            // Until a class is loaded, this branch returns early, so no regeneration, cooldowns or
            // action-bar stats run. Titles shrink while loading, while a shop page is open, or
            // after 600 idle ticks; otherwise they grow.
            if (!this.isLoggedIn()) {
                if (this.mLoading || MenuManager.hasShopPage(this.mPlayer) || this.mAFKLoginTime >= 600) {
                    if (title.isMaxed()) this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_TOAST_OUT, 2, 1f);
                    toPlay.decrement();
                    title.decrement();
                } else {
                    if (title.getIncrements() == 1) this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_TOAST_IN, 2, 1f);
                    if (toPlay.getIncrements() == 22) this.mPlayer.playSound(this.mPlayer.getLocation(), Sound.UI_TOAST_IN, 2, 1.4f);
                    if (!title.increment()) this.mAFKLoginTime = this.mAFKLoginTime + 1;
                    toPlay.increment();
                }
                if (this.mAFKLoginTime >= 600) {
                    resume.increment();
                } else {
                    resume.decrement();
                }
                if (!this.mLoading) {
                    Utils.sendActionBarMessage(this.mPlayer, resume.toString());
                    this.mPlayer.sendTitle(title.toString(), toPlay.toString(), 0, 100, 0);
                }
                return;
            } else {
                // Logging in resets the login titles' animation state for the next logout.
                resume.setTime(0);
                toPlay.setTime(-10);
                title.setTime(-10);
            }

            // Builds the combo prompt while casting; a sneaking start adds the Sneak step.
            if (this.mCasting) {
                if (this.mShifted) {
                    messageBuilder.append(" ").append(getClickEncase("Swap")).append(" ").append(ChatColor.DARK_BLUE).append(ChatColor.BOLD).append("- ").append(getClickEncase("Sneak"))
                            .append(" ").append(ChatColor.DARK_BLUE).append(ChatColor.BOLD).append("- ").append(getClickEncase(" ? "));
                } else {
                    messageBuilder.append(" ").append(getClickEncase("Swap")).append(" ").append(ChatColor.DARK_BLUE).append(ChatColor.BOLD).append("- ").append(getClickEncase(" ? "));
                }
            } else if (mCastRunnable != null) {
                this.mCastRunnable.cancel();
                this.mCastRunnable = null;
            }

            this.mMainHand.reduceCD();
            this.mOffHand.reduceCD();

            // Play time is counted in ticks.
            if (this.mClassData != null) this.mClassData.mPlayTime = this.mClassData.mPlayTime + 1;

            // Keeps a dead player within one block of the corpse and stops spectating another
            // entity.
            if (this.mBody != null && this.mPlayer.getLocation().distance(this.mBody.getEntity().getLocation()) > 1) {
                this.mPlayer.teleport(this.mBody.getEntity().getLocation(), true);
                this.mPlayer.sendMessage(ChatColor.RED + "You cannot leave your body! Sneak to open the Death Menu.");
                if (this.mPlayer.getSpectatorTarget() != null) this.mPlayer.setSpectatorTarget(null);
            }

            t.getAndIncrement();
            // A copy, as an enchantment's tick may recalculate stats, which re-registers them.
            for (RPGEnchantment enchantment : new ArrayList<>(this.mEnchantments.values())) {
                enchantment.onTick(t.get());
            }
            // Mana regenerates only below the maximum, in pulses: 1 in combat or 25 out of combat,
            // plus MANA_REGEN_RAW. The gap between pulses is 20 / (1 + MANA_REGEN_RATE%) ticks;
            // for example, a rate of 25 gives a pulse every 16 ticks, and a rate of 0 one per
            // second.
            if (this.mMana < this.mMaxMana) {
                manaCD.getAndDecrement();
                if (manaCD.get() <= 0) {
                    this.updateMana((this.isInCombat() ? 1 : 25) + this.getStat(Stat.MANA_REGEN_RAW));
                    manaCD.set((int) Math.round(20.0 / (1.0 + (this.getStat(Stat.MANA_REGEN_RATE) * 0.01))));
                }
            }
            // Every 35 ticks, re-checks the tracked player and draws a trail that advances 0.33
            // blocks twice per tick for 18 ticks, about 12 blocks in all.
            if (t.get() % 35 == 0 && mTrackedPlayer != null) {
                if (!mTrackedPlayer.isOnline()) {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.RED + "The player you were tracking is no longer online. Tracking cancelled.");
                    mTrackedPlayer = null;
                } else if (!mTrackedPlayer.getWorld().equals(mPlayer.getWorld())) {
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.RED + "The player you were tracking is no longer in the same Instance as you. Tracking cancelled.");
                    mTrackedPlayer = null;
                } else {
                    if (mTrackedPlayer.getLocation().distance(mPlayer.getLocation()) <= 8) {
                        FormattedMessage.sendMessage(mPlayer, MessageFormat.TRACKING, ChatColor.GREEN + "You are now within 8 blocks of your Tracked Player! Tracking cancelled.");
                        mTrackedPlayer = null;
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.5f, 1.6f);
                    } else {
                        new BukkitRunnable() {
                            Vector dir = Utils.getDirectionTo(mTrackedPlayer.getLocation(), mPlayer.getLocation()).multiply(0.33);
                            Location loc = mPlayer.getLocation().add(0, 1, 0);
                            int t = 0;
                            public void run() {
                                t = t + 1;
                                if (mTrackedPlayer == null) {
                                    this.cancel();
                                    return;
                                }
                                for (int i = 0; i < 2; i++) {
                                    loc.add(dir);
                                    ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.225f, 0.225f, 0.225f, 0f, 3, loc, mPlayer);
                                    ParticleEffect.VILLAGER_HAPPY.display(mPlayer, 0.225f, 0.225f, 0.225f, 0f, 3, loc, mPlayer);
                                }
                                if (t >= 18) {
                                    this.cancel();
                                }
                            }
                        }.runTaskTimer(this.mPlugin, 0, 1L);
                    }
                }
            }
            // Autosaves every 900 ticks; saveData itself skips while loading.
            if (t.get() >= 900 && (t.get() % 900) == 0) {
                this.saveData(null);
            }

            // Per second
            if ((t.get() % 20) == 0) {
                // Once a second while in a party, online members are checked for low health, and
                // the glow set is refreshed.
                Party party = this.mPlugin.mPartyManager.getParty(mPlayer);
                if (party != null) {
                    for (OfflinePlayer offline : party.getOfflinePlayers()) {
                        if (offline.isOnline()) {
                            Player player = offline.getPlayer();
                            updateLowHPGlow(player);
                        }
                    }
                    this.updateLowHPGlows();
                }
            }
            if ((t.get() % 2) == 0 && this.mScoreboard.mTemplate instanceof GeneralTemplate) {
                this.mScoreboard.updateScoreboard();
            }

            // A held map tagged MapNBT is re-centred on the player every tick, at the closest
            // scale and with position tracking on.
            ItemStack item = mPlayer.getInventory().getItemInMainHand();
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof MapMeta) {
                MapMeta mapMeta = (MapMeta) meta;
                NBTItem nbtItem = new NBTItem(item);
                if (nbtItem.hasKey("MapNBT") && mapMeta.hasMapView()) {
                    MapView view = mapMeta.getMapView();
                    if (view != null) {
                        view.setWorld(mPlayer.getWorld());
                        view.setCenterX(mPlayer.getLocation().getBlockX());
                        view.setCenterZ(mPlayer.getLocation().getBlockZ());
                        view.setTrackingPosition(true);
                        view.setUnlimitedTracking(true);
                        view.setScale(MapView.Scale.CLOSEST);
                    }
                    item.setItemMeta(mapMeta);
                }
            }

            if ((t.get() % 6) == 0) {
                this.updateStatusList();
            }
            // Regeneration runs every 20 ticks out of combat and every 100 in combat. Example: max
            // health 200, no raw regen and a multiplier of 50 heal 1 + 200 × 0.02 × 1.5 = 7.
            if ((t.get() % (this.isInCombat() ? 100 : 20)) == 0) {
                double heal = 1 + this.getStat(Stat.HEALTH_REGEN_RAW) + (mPlayer.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * (0.02 * (1 + (this.getStat(Stat.HEALTH_REGEN_MULTIPLIER) * 0.01))));
                Utils.healEntity(mPlayer, heal, HealType.REGEN);
            }

            // The action bar is built in one shared StringBuilder each tick: the casting prompt,
            // the last-cast text, palette cooldowns, then passive cooldowns.
            messageBuilder.append(this.mLastSpellCasted);
            SkillPalette palette = this.getSkillPalette();
            if (palette != null) {
                // Two passes over the triggers read palette slots trigger index and trigger index
                // + 4. Second-pass entries get a down arrow, and only skills with a cooldown entry
                // are shown.
                for (int i = 0; i < 2; i++) {
                    for (AbilityTrigger trigger : AbilityTrigger.values()) {
                        Skill skill = palette.getSkill(trigger.getIndex() + (4 * i));
                        if (skill != null) {
                            if (cooldown.isInMap(mEntity, skill.getSkillId())) {
                                int cd = cooldown.getCooldown(this.mPlayer, skill.getSkillId());
                                String key = trigger.getShortName();
                                String charges = "";
                                if (skill.getMaxCharges() > 1) charges = "[" + skill.getCharges() + "] ";

                                messageBuilder
                                        .append(Utils.getColor("#ffd000")).append(ChatColor.BOLD).append(" | ");

                                if (cd <= 0) {
                                    messageBuilder.append(Utils.getColor("#33ff69")).append(ChatColor.BOLD).append(charges).append(i > 0 ? ChatColor.BOLD + "\u2193 " : "").append(Utils.getColor("#33ff69")).append(ChatColor.BOLD).append(key).append(": ").append(Utils.getColor("#99ffac")).append("\u2714");
                                } else {
                                    // Ticks are shown as whole seconds, so 39 ticks reads 1.
                                    messageBuilder.append(Utils.getColor("#fc8a08")).append(charges).append(i > 0 ? ChatColor.BOLD + "\u2193 " : "").append(Utils.getColor("#fc8a08")).append(key).append(": ").append(Utils.getColor("#ffc800")).append(cd / 20);
                                }
                            }
                        }
                    }
                }
            }

            Set<String> cds = cooldown.getCooldowns(this.mPlayer);
            if (cds != null && cds.size() > 0) {
                for (String str : cds) {
                    Skill skill = this.mSkillCollection.getSkill(str);
                    if (skill != null) {
                        int cd = cooldown.getCooldown(this.mPlayer, str);
                        // A finished cooldown restores one charge and restarts the cooldown while
                        // the skill is still below its maximum charges. Example: with a maximum of
                        // 3, charge 1 becomes 2 and the cooldown restarts; the next time, 3 is
                        // reached and it stops.
                        if (cd <= 0 && skill.getCharges() < skill.getMaxCharges()) {
                            skill.setCharges(skill.getCharges() + 1);
                            Boolean sound = (Boolean) mOptions.getOptionValue(RPGOption.OFF_COOLDOWN_ALERT);
                            if (sound) this.mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.75f, 1.45f);
                            if (skill.getCharges() < skill.getMaxCharges()) skill.putOnCooldown();
                        }
                        if (skill.isPassive()) {
                            String charges = "";
                            if (skill.getMaxCharges() > 1) charges = "[" + skill.getCharges() + "] ";
                            messageBuilder
                                    .append(Utils.getColor("#ffd000")).append(ChatColor.BOLD).append(" | ");

                            if (cd <= 0) {
                                messageBuilder.append(Utils.getColor("#33ff69")).append(ChatColor.BOLD).append(charges).append(skill.getShortName()).append(": ").append(Utils.getColor("#99ffac")).append("\u2714");
                            } else {
                                messageBuilder.append(Utils.getColor("#fc8a08")).append(charges).append(skill.getShortName()).append(": ").append(Utils.getColor("#ffc800")).append(cd / 20);
                            }
                        }
                    }
                }
                if ((t.get() % 10) == 0 && this.mScoreboard.mTemplate != null && this.mScoreboard.mTemplate instanceof CooldownTemplate) {
                    this.mScoreboard.updateScoreboard();
                }
            }

            String health = Utils.getColor("#eb2828") + "[" + Utils.getColor("#ff8585") + (int) Math.ceil(this.mPlayer.getHealth()) + "/" + this.mMaxHealth + "\u2764"
                + Utils.getColor("#eb2828") + "]";
            // Absorption turns the health display gold and adds to the current figure; for
            // example, 80 health plus 20 absorption with max 100 shows 100/100.
            if (this.getAbsorption() > 0) {
                health = ChatColor.GOLD + "[" + ChatColor.YELLOW + (int) Math.ceil(this.mPlayer.getHealth() + this.getAbsorption()) + "/" + this.mMaxHealth + "\u2764"
                        + ChatColor.GOLD + "]";
            }
            String shield = "";
            // The shield figure shows bold while blocking, and plain while it recovers, but only
            // when no cast prompt or last-cast text is showing.
            if (this.isBlocking() || (mBlockRecovery > 0 && (!this.mCasting && (mLastSpellCasted == null || mLastSpellCasted.isEmpty())))) {
                 if (this.isBlocking()) {
                     shield = Utils.getColor("#ffea00") + ChatColor.BOLD + "[" + Utils.getColor("#e3d271") + ChatColor.BOLD + Math.round(mBlock) + "/" +
                             Math.round(mMaxBlock) + "\ud83d\udee1" + Utils.getColor("#ffea00") + ChatColor.BOLD + "]";
                 } else {
                     shield = Utils.getColor("#ffea00") + "[" + Utils.getColor("#e3d271") + Math.round(mBlock) + "/" +
                             Math.round(mMaxBlock) + "\ud83d\udee1" + Utils.getColor("#ffea00") + "]";
                 }
            }
            // During a cutscene the action bar is blanked.
            if (this.mPlugin.mCutsceneManager.getCutsceneInstance(this.mPlayer) != null) {
                Utils.sendActionBarMessage(this.mPlayer, " ");
            } else {
                Utils.sendActionBarMessage(this.mPlayer, health + "    " + shield + messageBuilder + "    " + Utils.getColor("#137ed6") + "[" + Utils.getColor("#91cdff") + (int) this.mMana + "/" + this.mMaxMana + "\u2b50" + Utils.getColor("#137ed6") + "]");
            }
            // The builder is emptied so the next tick starts a fresh bar.
            messageBuilder.setLength(0);
        }, 0L, 1L);
        taskId.set(task.getTaskId());
    }

    /**
     * The old abilities' damage: rolled by generateDamage (which fires PlayerAbilityDamageEvent),
     * then AbilityDamageEvent listeners may change the roll, penetration and threat before it is
     * dealt like skill damage, whose kills fire AbilityDeathEvent. Returns whether it was a crit.
     */
    public boolean abilityDamage(DamageParameters info) {
        this.generateDamage(info);
        Bukkit.getPluginManager().callEvent(new AbilityDamageEvent(this.mPlayer, info));
        this.damage(info, info.mDamageResult);
        return info.crit;
    }

    /**
     * Physical ability damage from the main weapon, scaled by multiplier, e.g. a bleed tick.
     */
    public boolean abilityPhysicalDamage(double multiplier, LivingEntity entity) {
        return this.abilityDamage(this.weaponDamageParameters(entity, multiplier).damageType(DamageType.PHYSICAL));
    }

    /**
     * Magical counterpart of abilityPhysicalDamage.
     */
    public boolean abilityMagicalDamage(double multiplier, LivingEntity entity) {
        return this.abilityDamage(this.weaponDamageParameters(entity, multiplier).damageType(DamageType.MAGICAL));
    }

    /**
     * Shared base for the two helpers above; with an empty main hand, no weapon is attached.
     */
    private DamageParameters weaponDamageParameters(LivingEntity entity, double multiplier) {
        DamageParameters info = new DamageParameters(entity).damageMultiplier(multiplier);
        if (this.getMainWeapon() != null) info.weapon(this.getMainWeapon());
        return info;
    }

    /**
     * Fixed physical and magical damage from this player, e.g. from an enchantment. penetration is
     * the percent of the target's defenses ignored, and threatMultiplier scales the threat gained.
     */
    public void damage(LivingEntity target, RPGWeapon weapon, int physical, int magical, boolean crit, boolean melee, int penetration, double threatMultiplier) {
        DamageParameters info = new DamageParameters(target)
            .attackType(melee ? AttackType.MELEE : AttackType.SKILL)
            .penetration(penetration)
            .threatMultiplier(threatMultiplier);
        if (weapon != null) info.weapon(weapon);
        info.crit = crit;
        // crit is taken as given rather than rolled, and the damage goes through dealDamage with
        // this player as the source.
        dealDamage(this.mPlugin, this, target, physical, magical, info);
    }

    /**
     * The old abilities' knockback; the weapon's knockback is already part of strength.
     */
    public void knockbackTarget(RPGWeapon weapon, LivingEntity target, double strength, double y, VelocityChangeType type) {
        this.knockbackTarget(target, strength, y, type);
    }

    /**
     * Callback run by saveData right after the local write; logout uses it for its reset.
     */
    public interface OnDataSave {
        void onDataSave();
    }

    /**
     * Holds the level used while synced. setSyncedLevel always passes a null item level, and
     * getLevel is the only accessor.
     */
    public class LevelSyncData {
        private int mLevel;
        private Integer mItemLevel;

        public LevelSyncData(int level, Integer iLevel) {
            this.mLevel = level;
            this.mItemLevel = iLevel;
        }

        public int getLevel() {
            return this.mLevel;
        }
    }
}
