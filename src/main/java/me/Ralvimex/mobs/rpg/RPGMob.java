/*
 * Turns one JSON mob definition into a reusable template and spawns live entities from it, either
 * as full combat mobs or as passive NPCs. The main constructor reads every setting once: stats,
 * equipment from a chest, loot, sounds, quest components, abilities, phases, action scripts and
 * skins. spawnMob then creates the Bukkit entity, applies that state, and builds an EntityData and
 * an RPGMobBoss around it. It registers the result with the plugin's BossManager before the
 * on-spawn actions run. overrideBehavior replaces the creature's goal and target selectors with
 * the custom pathfinder goals. spawnNPC and spawnMob both use it, passing different target tags
 * and settings.
 */
package me.Ralvimex.mobs.rpg;

import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.lang3.RandomStringUtils;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossManager;
import me.Ralvimex.mobs.core.JsonPhaseChange;
import me.Ralvimex.mobs.core.PhaseChange;
import me.Ralvimex.mobs.core.spell_managers.patterns.SpellPatternManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.models.MobModel;
import me.Ralvimex.mobs.rpg.pathfinders.HurtByTargetGoalCustom;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalNearestAttackableTargetCustom;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalRPGMeleeAttack;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalStrafeAttack;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalWalkPath;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalWander;
import me.Ralvimex.mobs.rpg.skins.SkinPack;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;
import me.libraryaddict.disguise.disguisetypes.FlagWatcher;
import me.libraryaddict.disguise.disguisetypes.MobDisguise;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoalLookAtPlayer;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomLookaround;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.player.EntityHuman;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * One instance is shared by every entity spawned from the same definition, so its fields are read
 * at spawn time and must not hold per-entity state.
 */
public class RPGMob {
	private static final Random RANDOM = new Random();

	/**
	 * Default for all six equipment slots when no chest supplies gear; it is VOID_AIR, while
	 * getUnbreakable turns an empty chest slot into plain AIR.
	 */
	public static final ItemStack AIR = new ItemStack(Material.VOID_AIR);

	public Core mPlugin;

	public final EntityType mType;
	public final String mId;
	public String mName = "RPG Mob";

	public int mHealth = 10;
	public int mLevel = 1;

	public int mVision = 12;
	public int mAggroRange = 24;
	public Integer mLeash = null;

	/**
	 * Stored in ticks: the JSON "attackSpeed" is in seconds and is multiplied by 20, and spawnMob
	 * divides by 20.0 again for AttackParameters.
	 */
	public int mAttackSpeed = 20;

	public double mAttackRange = 1.0;
	public double mSpeed = 0.1;
	public double mNPCHealthMinimum = 0.0;

	public double mKnockback = 1.0;

	/**
	 * Sum of the physical and magical damage values; one number is passed on, with
	 * mIsMagicalDamage marking whether any magical part was present.
	 */
	private int mDamage;
	private boolean mIsMagicalDamage = false;

	public Map<Stat, Integer> mStats = new HashMap<>();

	/**
	 * Read in spawnMob as "min-max" and split on '-'; the default "0-0" gives both bounds 0.
	 */
	public String mXPRangeString = "0-0";
	public int mXPLevel = 0;
	public double mXPPercent = 0;
	public int mXP = 0;

	public String[] mTags = new String[0];
	public String[] mTargetTags = new String[0];

	public boolean mVisible = true;

	public double mKnockbackResistance = 0;
	public double mMeleeKnockbackResistance = 0;
	public double mNPCKnockbackResistance = 0;

	public boolean mUnpushable = false;
	public boolean mHideName = false;
	public boolean mInvunlerable = false;
	public boolean mFriendlyFire = true;
	public boolean mGravity = true;
	public boolean mTurn = true;
	public boolean mSeeThroughWalls = false;

	public int mDefense = 0;
	public int mArmor = 0;
	public int mResistance = 0;

	public LootTable mLootTable;
	/**
	 * Each entry pairs quest prerequisites with a loot table; they are only collected here and are
	 * not handed to the boss in spawnMob.
	 */
	public List<ConditionalLootTable> mConditionalLootTables = new ArrayList<>();

	public List<MobAbility> mAbilities = new ArrayList<>();
	/**
	 * When set, spawnMob uses a SpellPatternManager driven by this script instead of random spell
	 * choice.
	 */
	private JsonObject mAbilityPatternScript = null;
	private List<PhaseChange> mPhases = new ArrayList<>();

	public List<SoundAction> mHurtSounds = new ArrayList<>();
	public List<SoundAction> mAmbientSounds = new ArrayList<>();
	public List<SoundAction> mDeathSounds = new ArrayList<>();

	public JsonArray mOnSpawnActions;
	public JsonArray mOnTargetHitActions;
	public JsonArray mOnDeathActions;
	public JsonArray mOnTickActions;
	public JsonArray mOnDamagedActions;
	public JsonArray mOnAttackActions;

	public String mHurtSound;
	public String mDeathSound;
	public String mAmbientSound;

	public ItemStack mHelmet = AIR;
	public ItemStack mChestplate = AIR;
	public ItemStack mLeggings = AIR;
	public ItemStack mBoots = AIR;
	public ItemStack mMainHand = AIR;
	public ItemStack mOffHand = AIR;

	/**
	 * Filled two ticks after construction by a scheduled task, as is mMobModel below; both stay
	 * null until then.
	 */
	public Model mModel = null;
	public List<QuestComponent> mComponents = new ArrayList<>();
	public List<QuestComponent> mOnEngage = new ArrayList<>();
	public List<QuestComponent> mOnDisenage = new ArrayList<>();

	public JsonObject mRanged;

	/**
	 * Supplies extra target tags, scoreboard tags and the retaliation rule used by
	 * overrideBehavior and spawnMob.
	 */
	public RPGAI mAI = RPGAI.HOSTILE;
	public StrafeSettings mSettings = null;

	public SkinPack mSkinPack = null;

	private String mModelEngineID = null;
	private MobModel mMobModel = null;

	/**
	 * Reads the definition keys in a fixed order. "id", "entityType", "chestLoc", "name",
	 * "health", "vision", "speed", "level", "defense_values", "damage_values" and "tags" are read
	 * without a presence check, so a missing one throws out of the constructor. Most other keys
	 * are optional and keep the field defaults when absent.
	 */
	public RPGMob(Core plugin, JsonObject object) {
		mPlugin = plugin;
		mId = object.get("id").getAsString();
		mType = EntityType.valueOf(object.get("entityType").getAsString());
		// Armor comes from chest slots 0 to 3 (helmet, chestplate, leggings, boots), the main hand
		// from slot 8 and the off hand from slot 7. If the block is not a chest, every slot stays
		// AIR.
		if (!object.get("chestLoc").getAsString().isEmpty()) {
			Block mobChest = Utils.getLocation(object.get("chestLoc").getAsString(), false).getBlock();
			if (mobChest.getState() instanceof Chest chest) {
				ItemStack[] contents = chest.getInventory().getContents();
				mHelmet = getUnbreakable(contents[0]);
				mChestplate = getUnbreakable(contents[1]);
				mLeggings = getUnbreakable(contents[2]);
				mBoots = getUnbreakable(contents[3]);
				mMainHand = getUnbreakable(contents[8]);
				mOffHand = getUnbreakable(contents[7]);
			}
		}
		mName = object.get("name").getAsString();
		mHealth = getHealthValue(object.get("health"));
		mVision = object.get("vision").getAsInt();
		// Without explicit values, range is derived from vision: vision 12 gives an aggro range of
		// 24 and a leash of 48.
		if (object.has("aggroRange")) {
			mAggroRange = object.get("aggroRange").getAsInt();
		} else {
			mAggroRange = mVision * 2;
		}
		if (object.has("leash")) {
			mLeash = object.get("leash").getAsInt();
		} else {
			mLeash = mVision * 4;
		}
		mSpeed = object.get("speed").getAsDouble();
		mLevel = object.get("level").getAsInt();

		JsonObject defenses = object.get("defense_values").getAsJsonObject();

		mDefense = getDefenseValue(defenses.get("defense"));
		mArmor = getDefenseValue(defenses.get("armor"));
		mResistance = getDefenseValue(defenses.get("resistance"));

		JsonObject damages = object.get("damage_values").getAsJsonObject();

		// Both parts go through getDamage and are added together. For example physical 10 and
		// magical 5 give mDamage 15 and mark the attack magical; magical 0 leaves the flag false.
		if (damages.has("physical_damage")) {
			mDamage += getDamage(damages.get("physical_damage"));
		}
		if (damages.has("magical_damage")) {
			int magical = getDamage(damages.get("magical_damage"));
			mDamage += magical;
			if (magical > 0) {
				mIsMagicalDamage = true;
			}
		}
		JsonArray tags = object.get("tags").getAsJsonArray();
		mTags = new String[tags.size()];
		for (int i = 0; i < tags.size(); i++) {
			mTags[i] = tags.get(i).getAsString();
		}
		if (object.has("targetTags")) {
			JsonArray targetTags = object.get("targetTags").getAsJsonArray();
			mTargetTags = new String[targetTags.size()];
			for (int i = 0; i < targetTags.size(); i++) {
				mTargetTags[i] = targetTags.get(i).getAsString();
			}
		}
		// A plain number is used as is. An object with min and max keeps only max. Otherwise XP is
		// ceil(xpForLevel × percent): if level's XP were 1000 and percent 0.15, mXP is 150.
		if (object.has("xp_values")) {
			JsonElement xpElement = object.get("xp_values");
			if (xpElement.isJsonPrimitive()) {
				mXP = xpElement.getAsInt();
			} else {
				JsonObject xp = object.get("xp_values").getAsJsonObject();
				if (xp.has("min") && xp.has("max")) {
					mXP = xp.get("max").getAsInt();
				} else {
					mXP = (int) Math.ceil(PlayerData.getXPForLevel(xp.get("level").getAsInt()) * xp.get("percent").getAsDouble());
				}
			}
		}
		// The value must be "namespace:key"; without a colon split[1] throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		if (object.has("loottable")) {
			String loottable = object.get("loottable").getAsString();
			if (loottable != null && !loottable.isEmpty()) {
				String[] split = loottable.split(":");
				mLootTable = Bukkit.getLootTable(new NamespacedKey(split[0], split[1]));
			}
		}
		// Any failure inside this block prints the stack trace and skips the rest of the block.
		// Sounds and quest components after the failing step are then left empty, but parsing
		// continues with "ranged" below. "sounds" and "quest_components" are required here; if
		// either is absent, the resulting exception lands in this catch.
		try {
			if (object.has("conditional_loottables")) {
				JsonArray jsonArray = object.get("conditional_loottables").getAsJsonArray();
				for (JsonElement element : jsonArray) {
					JsonObject jsonObject = element.getAsJsonObject();
					QuestPrerequisites prerequisites = new QuestPrerequisites(jsonObject.get("prerequisites"));
					String[] split = jsonObject.get("loottable").getAsString().split(":");
					mConditionalLootTables.add(new ConditionalLootTable(prerequisites, Bukkit.getLootTable(new NamespacedKey(split[0], split[1]))));
				}
			}
			JsonObject sounds = object.get("sounds").getAsJsonObject();
			JsonArray ambient = sounds.get("soundAmbient").getAsJsonArray();
			for (JsonElement element : ambient) {
				mAmbientSounds.add(new SoundAction(element));
			}
			JsonArray hurt = sounds.get("soundHurt").getAsJsonArray();
			for (JsonElement element : hurt) {
				mHurtSounds.add(new SoundAction(element));
			}
			JsonArray death = sounds.get("soundDeath").getAsJsonArray();
			for (JsonElement element : death) {
				mDeathSounds.add(new SoundAction(element));
			}
			JsonArray components = object.get("quest_components").getAsJsonArray();
			for (JsonElement element : components) {
				// Components are built with empty names and a villager entity type, because these
				// components belong to a mob definition rather than a quest NPC.
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
				mComponents.add(component);
			}
			if (object.has("on_engage")) {
				JsonArray on_engage = object.get("on_engage").getAsJsonArray();
				for (JsonElement element : on_engage) {
					QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
					mOnEngage.add(component);
				}
			}
			if (object.has("on_disengage")) {
				JsonArray on_engage = object.get("on_disengage").getAsJsonArray();
				for (JsonElement element : on_engage) {
					QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
					mOnDisenage.add(component);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (object.has("ranged")) {
			mRanged = object.get("ranged").getAsJsonObject();
		}
		if (object.has("abilities")) {
			JsonArray array = object.get("abilities").getAsJsonArray();
			for (JsonElement element : array) {
				mAbilities.add(new MobAbility(element));
			}
		}
		if (object.has("ability_pattern")) {
			mAbilityPatternScript = object.getAsJsonObject("ability_pattern");
		}
		if (object.has("phases")) {
			for (JsonElement element : object.getAsJsonArray("phases")) {
				mPhases.add(new JsonPhaseChange(element));
			}
		}

		if (object.has("visible")) {
			mVisible = object.get("visible").getAsBoolean();
		}
		if (object.has("knockbackResistance")) {
			mKnockbackResistance = object.get("knockbackResistance").getAsDouble();
		}
		if (object.has("meleeKnockbackResistance")) {
			mMeleeKnockbackResistance = object.get("meleeKnockbackResistance").getAsDouble();
		}
		if (object.has("npcKnockbackResistance")) {
			mNPCKnockbackResistance = object.get("npcKnockbackResistance").getAsDouble();
		}
		if (object.has("unpushable")) {
			mUnpushable = object.get("unpushable").getAsBoolean();
		}
		if (object.has("on_spawn")) {
			mOnSpawnActions = object.get("on_spawn").getAsJsonArray();
		}
		if (object.has("on_targethit")) {
			mOnTargetHitActions = object.get("on_targethit").getAsJsonArray();
		}
		if (object.has("on_tick")) {
			mOnTickActions = object.get("on_tick").getAsJsonArray();
		}
		if (object.has("on_damaged")) {
			mOnDamagedActions = object.get("on_damaged").getAsJsonArray();
		}
		if (object.has("on_attack")) {
			mOnAttackActions = object.get("on_attack").getAsJsonArray();
		}
		if (object.has("on_death")) {
			mOnDeathActions = object.get("on_death").getAsJsonArray();
		}
		if (object.has("ai")) {
			mAI = RPGAI.valueOf(object.get("ai").getAsString());
		}
		if (object.has("strafe_settings")) {
			JsonObject strafeJson = object.get("strafe_settings").getAsJsonObject();
			StrafeSettings settings = new StrafeSettings();
			if (strafeJson.has("distance")) {
				settings.mDistance = strafeJson.get("distance").getAsDouble();
			}
			if (strafeJson.has("spacing")) {
				settings.mSpacing = strafeJson.get("spacing").getAsFloat();
			}
			if (strafeJson.has("switch_frequency")) {
				settings.mSwitchFrequency = strafeJson.get("switch_frequency").getAsFloat();
			}
			if (strafeJson.has("speed")) {
				settings.mSpeed = strafeJson.get("speed").getAsDouble();
			}
			mSettings = settings;
		}
		if (object.has("model")) {
			// The model lookup is delayed by two ticks and runs once. A ScriptedQuests model is
			// tried first, and a MobModel is looked up only when none is found. Mobs spawned
			// before the task runs get neither model.
			new BukkitRunnable() {
				@Override
				public void run() {
					mModel = Plugin.getInstance().mModelManager.getModel(object.get("model").getAsString());
					if (mModel == null) {
						mMobModel = plugin.mMobManager.getMobModel(object.get("model").getAsString());
					}
				}
			}.runTaskLater(mPlugin, 2);
		}
		if (object.has("invulnerable")) {
			mInvunlerable = object.get("invulnerable").getAsBoolean();
		}
		if (object.has("gravity")) {
			mGravity = object.get("gravity").getAsBoolean();
		}
		if (object.has("hideName")) {
			mHideName = object.get("hideName").getAsBoolean();
		}
		if (object.has("turnable")) {
			mTurn = object.get("turnable").getAsBoolean();
		}

		// Skins from "skin" and "skins" are collected first; pack starts as an empty unnamed
		// SkinPack so a definition without "skinPack" still has one.
		List<SkinData> skinData = new ArrayList<>();
		SkinPack pack = new SkinPack("");

		if (object.has("skin")) {
			skinData.add(mPlugin.mMobManager.constructSkin(object.get("skin")));
		}
		if (object.has("skins")) {
			JsonArray skinArray = object.get("skins").getAsJsonArray();
			for (JsonElement skinElement : skinArray) {
				skinData.add(mPlugin.mMobManager.constructSkin(skinElement));
			}
		}
		if (object.has("skinPack")) {
			pack = mPlugin.mMobManager.getSkinPack(object.get("skinPack").getAsString());
		}


		// Inline skins win: they form a new pack to which the named pack's skins are appended.
		// Only when there are no inline skins is the named pack used directly.
		if (!skinData.isEmpty()) {
			SkinPack skinPack = new SkinPack("skin_pack");
			skinPack.mSkins.addAll(skinData);
			if (pack != null) {
				skinPack.mSkins.addAll(pack.mSkins);
			}
			mSkinPack = skinPack;
		} else {
			mSkinPack = pack;
		}


		if (object.has("seeThroughWalls")) {
			mSeeThroughWalls = object.get("seeThroughWalls").getAsBoolean();
		}
		if (object.has("attackSpeed")) {
			// Seconds to ticks, truncated: 1.5 becomes 30 and 0.33 becomes 6.
			mAttackSpeed = (int)(20 * object.get("attackSpeed").getAsDouble());
		}
		if (object.has("attackRange")) {
			mAttackRange = object.get("attackRange").getAsDouble();
		}
		if (object.has("npcHealthMinimum")) {
			mNPCHealthMinimum = object.get("npcHealthMinimum").getAsDouble();
		}
		if (object.has("friendlyFire")) {
			mFriendlyFire = object.get("friendlyFire").getAsBoolean();
		}
		if (object.has("knockback")) {
			mKnockback = object.get("knockback").getAsDouble();
		}
		// Keys that Stat.getStat does not recognise are skipped silently.
		if (object.has("stats")) {
			JsonObject statObject = object.get("stats").getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : statObject.entrySet()) {
				Stat stat = Stat.getStat(entry.getKey());
				if (stat != null) {
					Integer amt = entry.getValue().getAsInt();
					if (amt != null) {
						mStats.put(stat, amt);
					}
				}
			}
		}
	}

	/**
	 * Builds a bare template with only id, type and plugin set; every other field keeps its
	 * declared default, including zero damage and a null skin pack.
	 */
	public RPGMob(Core core, String id, EntityType type) {
		mPlugin = core;
		mId = id;
		mType = type;
	}

	/**
	 * Installs the custom AI on a spawned creature. Goal priorities: 4 is the attack goal, 7 is
	 * the path or wander goal, and 8 and 9 are the look goals. Target priorities: 1 is retaliation
	 * and 2 is nearest attackable target. Any exception is printed and ends setup at the point
	 * reached. The entity must be backed by an EntityCreature or the cast throws before the try.
	 */
	public void overrideBehavior(LivingEntity entity, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius, List<String> tags, StrafeSettings settings, EntityData data) {
		EntityCreature c = (EntityCreature) ((CraftEntity) entity).getHandle();
		try {
			// Replace the vanilla target and goal selectors with empty ones
			c.bT = new PathfinderGoalSelector(c.W().ad());
			c.bS = new PathfinderGoalSelector(c.W().ad());
			// Without strafe settings the mob uses the melee goal. With them the strafe goal
			// receives distance, speed, switch frequency and spacing from the settings, plus the
			// mob's own attack speed and range.
			if (settings == null) {
				c.bS.a(4, new PathfinderGoalRPGMeleeAttack(c, 1, true, mAttackSpeed, mAttackRange, data));
			} else {
				PathfinderGoalStrafeAttack strafeAttack = new PathfinderGoalStrafeAttack(c, 1, 0, (float)settings.mDistance, settings.mSpeed, settings.mSwitchFrequency, settings.mSpacing, mAttackSpeed, mAttackRange, data);
				c.bS.a(4, strafeAttack);
			}
			// A non-empty path takes precedence. Wandering is used only when both wanderSpeed and
			// wanderRadius are positive, so zero for either leaves the mob idle at priority 7.
			if (path != null && !path.isEmpty()) {
				c.bS.a(7, new PathfinderGoalWalkPath(c, pathSpeed, path));
			} else if (wanderSpeed > 0 && wanderRadius > 0) {
				c.bS.a(7, new PathfinderGoalWander(c, wanderSpeed, 20, wanderRadius));
			}
			// Mobs with turning disabled get no look goals, so they only rotate through other
			// goals.
			if (mTurn) {
				c.bS.a(8, new PathfinderGoalLookAtPlayer(c, EntityHuman.class, 0.0F));
				c.bS.a(9, new PathfinderGoalRandomLookaround(c));
			}
			// Candidate filter for the nearest-target goal. Three checks on the candidate must
			// pass, the mob itself is excluded by UUID, and then the candidate must carry at least
			// one scoreboard tag from the given list. With an empty list nothing is ever accepted.
			Predicate<EntityLiving> predicate = entityLiving -> {
				if (entityLiving.B_()) {
					return false;
				}
				if (!entityLiving.bp()) {
					return false;
				}
				if (entityLiving.cj()) {
					return false;
				}
				if (entityLiving.cp().equals(entity.getUniqueId())) {
					return false;
				}
				Set<String> etags = entityLiving.getBukkitEntity().getScoreboardTags();
				for (String tag : etags) {
					if (tags.contains(tag)) {
						return true;
					}
				}
				return false;
			};

			// A tagged attacker is always retaliated against. Any other attacker is hit back only
			// if the AI type's willRetaliate() allows it, and the mob never targets itself.
			c.bT.a(1, new HurtByTargetGoalCustom(c, entityLiving -> {
				if (entityLiving.cp().equals(entity.getUniqueId())) {
					return false;
				}
				Set<String> etags = entityLiving.getBukkitEntity().getScoreboardTags();
				for (String tag : etags) {
					if (tags.contains(tag)) {
						return true;
					}
				}
				return mAI.willRetaliate();
			}));
			// The line-of-sight flag is the inverse of mSeeThroughWalls, so enabling that option
			// lets the mob acquire targets it cannot see.
			c.bT.a(2, new PathfinderGoalNearestAttackableTargetCustom<>(c, EntityLiving.class, 10, !mSeeThroughWalls, false, predicate));

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Spawns with health multiplier 1 and the default wander settings of the next overload.
	 */
	public LivingEntity spawnMob(Location loc) {
		return spawnMob(loc, 1);
	}

	/**
	 * Defaults to no path, wander speed 1 and wander radius 6.
	 */
	public LivingEntity spawnMob(Location loc, double healthMult) {
		return spawnMob(loc, healthMult, null, 1, 1, 6);
	}

	/**
	 * Keeps base health by passing a multiplier of 1 while using the caller's movement settings.
	 */
	public LivingEntity spawnMob(Location loc, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius) {
		return spawnMob(loc, 1, path, pathSpeed, wanderSpeed, wanderRadius);
	}

	/**
	 * Spawns a passive copy for NPC use. It has no EntityData, boss registration, loot table or
	 * health setup, and it receives no target tags, so only the retaliation goal can make it
	 * fight.
	 */
	public LivingEntity spawnNPC(Location loc) {
		Class<? extends Entity> entityClass = mType.getEntityClass();
		// Players and villagers are spawned as skeletons and then disguised, since a real player
		// entity cannot be spawned this way.
		if (mType == EntityType.PLAYER || mType == EntityType.VILLAGER) {
			entityClass = Skeleton.class;
		}
		// The consumer runs before the entity enters the world, so the natural spawn gear is
		// cleared and replaced before any player sees it.
		LivingEntity entity = (LivingEntity) loc.getWorld().spawn(loc, entityClass, o -> {
			if (o instanceof LivingEntity le) {
				if (!mVisible) {
					le.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 0));
				}
				le.getEquipment().setArmorContents(new ItemStack[]{null, null, null, null});
				le.getEquipment().setItemInMainHand(null);
				le.getEquipment().setItemInOffHand(null);
				le.getEquipment().clear();
				// Bukkit's armor array goes from feet to head, hence boots first and helmet last.
				le.getEquipment().setArmorContents(new ItemStack[]{mBoots, mLeggings, mChestplate, mHelmet});
				le.getEquipment().setItemInMainHand(mMainHand);
				le.getEquipment().setItemInOffHand(mOffHand);
			}
		});
		// Each spawn gets its own random 16-character name and random UUID, so disguises never
		// share a profile. The skin comes from a random entry of mSkinPack.
		if (mType == EntityType.PLAYER) {
			String randomName = RandomStringUtils.randomAlphanumeric(16);
			GameProfile gp = new GameProfile(UUID.randomUUID(), randomName);
			SkinData skinData = mSkinPack.getRandomSkin();
			// The textures property is replaced only when both the skin data and its signature are
			// present; otherwise the profile keeps no custom skin.
			if (skinData.mSkinData != null && skinData.mSkinSignature != null) {
				PropertyMap pm = gp.getProperties();
				if (pm.containsKey("textures")) {
					Property property = pm.get("textures").iterator().next();
					pm.remove("textures", property);
				}
				pm.put("textures", new Property("textures", skinData.mSkinData, skinData.mSkinSignature));
			}
			WrappedGameProfile profile = WrappedGameProfile.fromHandle(gp);
			PlayerDisguise disguise = new PlayerDisguise(randomName).setSkin(profile).setNameVisible(false);
			disguise.setReplaceSounds(false);
			FlagWatcher watcher = disguise.getWatcher();
			watcher.setCustomNameVisible(false);
			disguise.setEntity(entity);
			disguise.startDisguise();
		} else if (mType == EntityType.VILLAGER) {
			MobDisguise disguise = new MobDisguise(DisguiseType.VILLAGER);
			disguise.setEntity(entity);
			disguise.startDisguise();
		}
		// Null settings and data select the melee goal, and the empty tag list means the NPC never
		// picks targets on its own.
		overrideBehavior(entity, null, 0, 0, 0, new ArrayList<>(), null, null);
		if (entity instanceof Ageable ageable) {
			ageable.setAdult();
		}

		// Spawning can attach mounts or riders, and they are removed so only the defined entity
		// remains.
		if (entity.getVehicle() != null) {
			entity.getVehicle().remove();
		}
		if (entity.getPassengers().size() > 0) {
			for (Entity passenger : entity.getPassengers()) {
				passenger.remove();
			}
		}
		entity.setGravity(mGravity);
		entity.setInvulnerable(mInvunlerable);
		entity.setSilent(true);
		entity.addScoreboardTag("RemoveOnEnableTag");
		entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(mSpeed);
		entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).setBaseValue(64);
		if (mUnpushable) {
			entity.setCollidable(false);
		}
		// Drop chances are zeroed so the template's gear never drops on death.
		entity.getEquipment().setChestplateDropChance(0);
		entity.getEquipment().setHelmetDropChance(0);
		entity.getEquipment().setBootsDropChance(0);
		entity.getEquipment().setLeggingsDropChance(0);
		entity.getEquipment().setItemInMainHandDropChance(0);
		entity.getEquipment().setItemInOffHandDropChance(0);
		entity.setCanPickupItems(false);
		return entity;
	}

	/**
	 * Full spawn. Equipment, disguise and entity flags are applied first, then EntityData, which
	 * the AI goals receive. Next come the boss wrapper, its abilities and action scripts, and
	 * registration in BossManager. On-spawn actions run last, once everything else is in place.
	 */
	public LivingEntity spawnMob(Location loc, double healthMult, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius) {
		Class<? extends Entity> entityClass = mType.getEntityClass();
		if (mType == EntityType.PLAYER || mType == EntityType.VILLAGER) {
			entityClass = Skeleton.class;
		}
		LivingEntity entity = (LivingEntity) loc.getWorld().spawn(loc, entityClass, o -> {
			if (o instanceof LivingEntity le) {
				if (!mVisible) {
					le.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 0));
				}
				le.getEquipment().setArmorContents(new ItemStack[]{null, null, null, null});
				le.getEquipment().setItemInMainHand(null);
				le.getEquipment().setItemInOffHand(null);
				le.getEquipment().clear();
				le.getEquipment().setArmorContents(new ItemStack[]{mBoots, mLeggings, mChestplate, mHelmet});
				le.getEquipment().setItemInMainHand(mMainHand);
				le.getEquipment().setItemInOffHand(mOffHand);
			}
		});
		// Kept in a variable here, unlike spawnNPC, but not used after the disguise starts.
		Disguise disguise = null;
		if (mType == EntityType.PLAYER) {
			String randomName = RandomStringUtils.randomAlphanumeric(16);
			GameProfile gp = new GameProfile(UUID.randomUUID(), randomName);
			SkinData skinData = mSkinPack.getRandomSkin();
			if (skinData.mSkinData != null && skinData.mSkinSignature != null) {
				PropertyMap pm = gp.getProperties();
				if (pm.containsKey("textures")) {
					Property property = pm.get("textures").iterator().next();
					pm.remove("textures", property);
				}
				pm.put("textures", new Property("textures", skinData.mSkinData, skinData.mSkinSignature));
			}
			WrappedGameProfile profile = WrappedGameProfile.fromHandle(gp);
			disguise = new PlayerDisguise(randomName).setSkin(profile).setNameVisible(false);
			disguise.setReplaceSounds(false);
			FlagWatcher watcher = disguise.getWatcher();
			watcher.setCustomNameVisible(false);
			disguise.setEntity(entity);
			disguise.startDisguise();
		} else if (mType == EntityType.VILLAGER) {
			disguise = new MobDisguise(DisguiseType.VILLAGER);
			disguise.setEntity(entity);
			disguise.startDisguise();
		}
		// Targets are entities carrying any tag from the AI type or from the definition's
		// "targetTags".
		List<String> targetTags = new ArrayList<>();
		targetTags.addAll(Arrays.asList(mAI.getTargetTags()));
		targetTags.addAll(Arrays.asList(mTargetTags));
		if (entity instanceof Ageable ageable) {
			ageable.setAdult();
		}

		if (entity.getVehicle() != null) {
			entity.getVehicle().remove();
		}
		if (entity.getPassengers().size() > 0) {
			for (Entity passenger : entity.getPassengers()) {
				passenger.remove();
			}
		}
		entity.setGravity(mGravity);
		entity.setInvulnerable(mInvunlerable);
		entity.setSilent(true);
		entity.addScoreboardTag("RemoveOnEnableTag");
		// Max health must be raised before setHealth, since Bukkit rejects a health value above
		// the current maximum. For example mHealth 100 with multiplier 1.5 gives 150 for both.
		entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(mHealth * healthMult);
		entity.setHealth(mHealth * healthMult);
		entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(mSpeed);
		entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).setBaseValue(64);
		if (mUnpushable) {
			entity.setCollidable(false);
		}
		entity.getEquipment().setChestplateDropChance(0);
		entity.getEquipment().setHelmetDropChance(0);
		entity.getEquipment().setBootsDropChance(0);
		entity.getEquipment().setLeggingsDropChance(0);
		entity.getEquipment().setItemInMainHandDropChance(0);
		entity.getEquipment().setItemInOffHandDropChance(0);
		entity.setCanPickupItems(false);
		// Stops the server from despawning the mob when no player is nearby.
		entity.setRemoveWhenFarAway(false);
		// Always overwrites the vanilla loot table, clearing it when the definition names none.
		if (entity instanceof Lootable lootable) {
			if (mLootTable != null) {
				lootable.setLootTable(mLootTable);
			} else {
				lootable.setLootTable(null);
			}
		}
		// The attack cooldown is converted back from ticks: 30 ticks become 1.5.
		AttackParameters attackParameters = new AttackParameters(mDamage, mAttackSpeed / 20.0, mAttackRange, mLevel, null);
		attackParameters.setMagical(mIsMagicalDamage);
		EntityData data = mPlugin.mEntityManager.initializeEntityData(entity, attackParameters);
		data.setLevel(mLevel);
		data.mRPGMob = this;
		data.mSpeed = mSpeed;
		data.mDefense = mDefense;
		data.mArmor = mArmor;
		data.mResistance = mResistance;
		// Must run after EntityData exists, because both attack goals hold a reference to data.
		overrideBehavior(entity, path, pathSpeed, wanderSpeed, wanderRadius, targetTags, mSettings, data);
		Spell rangedSpell = null;
		// The "ranged" object must name an "ability", and the whole object is handed to
		// BossManager as its settings.
		if (mRanged != null) {
			rangedSpell = mPlugin.mBossManager.getRangedAbility(mRanged.get("ability").getAsString(), entity, mRanged);
		}
		RPGMobBoss rpgBoss = new RPGMobBoss(mPlugin, entity, mName, rangedSpell, mModel);
		rpgBoss.mMob = this;
		rpgBoss.mAI = this.mAI;
		rpgBoss.mHideName = mHideName;
		rpgBoss.setData(data, mName);

		// The ModelEngine model is attached only when the delayed lookup found a MobModel. The
		// base entity is hidden behind it and players in range are detected right away.
		if (mMobModel != null) {
			ActiveModel model = ModelEngineAPI.createActiveModel(mMobModel.getModelId());
			ModeledEntity modeledEntity = ModelEngineAPI.api.getModelManager().createModeledEntity(entity);
			modeledEntity.addActiveModel(model);
			modeledEntity.setInvisible(true);
			modeledEntity.detectPlayers();
			rpgBoss.setModel(mMobModel, model);
		}
		rpgBoss.mLootTable = mLootTable;
		rpgBoss.mComponents.addAll(mComponents);
		for (String str : mAI.getTags()) {
			entity.addScoreboardTag(str);
		}
		// "min-max" is parsed in either order: "5-2" gives min 2 and max 5. A value without '-' or
		// with non-numbers is printed and leaves the boss's defaults.
		try {
			String[] split = mXPRangeString.split("-");
			rpgBoss.mMinXp = Math.min(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			rpgBoss.mMaxXp = Math.max(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		rpgBoss.mAmbientSounds.addAll(mAmbientSounds);
		rpgBoss.mHurtSounds.addAll(mHurtSounds);
		rpgBoss.mDeathSounds.addAll(mDeathSounds);
		// Called after defense, armor and resistance have been copied into data.
		data.calculateStats();

		List<Spell> spells = new ArrayList<>();
		// A scripted spell with the ability's id takes precedence. Otherwise BossManager builds
		// the ability, and an id neither can resolve is logged as a warning and skipped.
		for (MobAbility ability : mAbilities) {
			ScriptedSpell scriptedSpell = mPlugin.mMobManager.getScriptedSpell(ability.getId());
			if (scriptedSpell != null) {
				spells.add(scriptedSpell.constructSpell(entity, data));
			} else {
				Spell spell = mPlugin.mBossManager.getAbility(ability, entity, data);
				if (spell != null) {
					spells.add(spell);
				} else {
					mPlugin.getLogger().log(Level.WARNING, "RPGMob " + mId + " could not find the Spell " + ability.getId());
				}
			}
		}
		// With no usable spells no spell manager is installed at all. With a pattern script the
		// active timer is reset to 0 so the pattern can start immediately.
		if (!spells.isEmpty()) {
			if (mAbilityPatternScript != null) {
				rpgBoss.changePhase(new SpellPatternManager(spells, mAbilityPatternScript), null, null);
				rpgBoss.mNextActiveTimer = 0;
			} else {
				rpgBoss.changePhase(new SpellRandomManager(spells), null, null);
			}
		}

		for (PhaseChange change : mPhases) {
			rpgBoss.addPhaseChange(change);
		}

		if (mOnTargetHitActions != null) {
			try {
				SpellActions actions = new SpellActions(mPlugin, entity, mOnTargetHitActions);
				rpgBoss.mOnTargetHitActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mOnDamagedActions != null) {
			try {
				SpellActions actions = new SpellActions(mPlugin, entity, mOnDamagedActions);
				rpgBoss.mOnDamagedActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mOnAttackActions != null) {
			try {
				SpellActions actions = new SpellActions(mPlugin, entity, mOnAttackActions);
				rpgBoss.mOnAttackActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mOnDeathActions != null) {
			try {
				SpellActions actions = new SpellActions(mPlugin, entity, mOnDeathActions);
				rpgBoss.mOnDeathActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each entry needs "tickRate" and "actions". A broken entry is printed and skipped while
		// the others still load.
		if (mOnTickActions != null) {
			for (JsonElement element : mOnTickActions) {
				try {
					JsonObject json = element.getAsJsonObject();
					int tickRate = json.get("tickRate").getAsInt();
					SpellActions actions = new SpellActions(mPlugin, entity, json.get("actions").getAsJsonArray());
					actions.mTickRate = tickRate;
					rpgBoss.mOnTickActions.add(actions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Registered under the entity's UUID before the tag deserializers run, so ability groups
		// are added to the boss already in the map.
		Boss boss = new Boss(rpgBoss);
		mPlugin.mBossManager.getBosses().put(entity.getUniqueId(), boss);
		if (mTags != null) {
			// A tag that names a boss deserializer also adds that ability group. Every tag is then
			// added to the entity's scoreboard tags.
			for (String tag : new ArrayList<>(Arrays.asList(mTags))) {
				BossManager.BossDeserializer deserializer = BossManager.mBossDeserializers.get(tag);
				if (deserializer != null) {
					BossAbilityGroup ability;
					try {
						ability = deserializer.deserialize(Core.getInstance(), entity);
					} catch (Exception ex) {
						Core.getInstance().getLogger().log(Level.SEVERE, "Failed to load boss!", ex);
						// A failed deserializer is logged, and continue also skips adding that tag
						// to the entity.
						continue;
					}
					boss.addAbilityGroup(ability);
				}
				entity.addScoreboardTag(tag);
			}
		}
		if (mOnSpawnActions != null) {
			try {
				SpellActions actions = new SpellActions(mPlugin, entity, mOnSpawnActions);
				actions.doActions(entity, entity.getLocation());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * A number is used directly, and an object is converted from percent and level through
	 * Utils.getDefensePoints; null or any other JSON form gives 0.
	 */
	private static int getDefenseValue(JsonElement value) {
		if (value != null) {
			if (value.isJsonPrimitive()) {
				return value.getAsInt();
			} else if (value.isJsonObject()) {
				JsonObject json = value.getAsJsonObject();
				return Utils.getDefensePoints(json.get("percent").getAsDouble(), json.get("level").getAsInt());
			}
		}
		return 0;
	}

	/**
	 * A number is used directly. An object estimates the health a player of the given level needs
	 * timeToKill seconds to remove; null or other forms give 0.
	 */
	private static int getHealthValue(JsonElement value) {
		if (value != null) {
			if (value.isJsonPrimitive()) {
				return value.getAsInt();
			} else if (value.isJsonObject()) {
				JsonObject json = value.getAsJsonObject();
				double level = json.get("playerLevel").getAsDouble();
				double projectedDPS = Utils.getEstimatedDPS(level);
				double timeToKill = json.get("timeToKill").getAsDouble();
				double skillCount = json.get("skillCount").getAsDouble();
				double skillMultiplier = json.has("skillMultiplier") ? json.get("skillMultiplier").getAsDouble() : 0.85;
				double damageReduction = json.get("damageReduction").getAsDouble();

				// dpsFactor is either a number or an object naming a player rarity. An unknown
				// rarity falls back to COMMON, whose attribute multiplier then depends on
				// "includeAccessories".
				JsonElement factorElement = json.get("dpsFactor");
				double dpsFactor;
				if (factorElement.isJsonPrimitive()) {
					dpsFactor = factorElement.getAsDouble();
				} else {
					JsonObject factorObject = factorElement.getAsJsonObject();
					ItemRarity tier = ItemRarity.getTier(factorObject.get("playerRarity").getAsString());
					if (tier == null) {
						tier = ItemRarity.COMMON;
					}
					dpsFactor = tier.getAttributeMultiplier(factorObject.get("includeAccessories").getAsBoolean());
				}

				double attributeDPS = projectedDPS * dpsFactor;

				double attackDps = projectedDPS + attributeDPS;
				double skillDps = attackDps * skillMultiplier * skillCount;
				// Worked example if getEstimatedDPS returned 10: factor 0.5 gives attackDps 15,
				// and skillDps 15 × 0.85 × 2 is 25.5, for 40.5 in total. At level 10 that is ×2,
				// damage reduction 0.2 gives ×0.8, and timeToKill 5 yields (int)324.0 = 324.
				return (int)((attackDps + skillDps) * (1 + level * 0.1) * (1 - damageReduction) * timeToKill);
			}
		}
		return 0;
	}

	/**
	 * Accepts many forms. An int or numeric string is used as is ("7" gives 7). A "min-max" string
	 * gives the integer mean: "4-8" gives 6 and "5-8" gives 6. An empty string gives 1, and so
	 * does null or any other JSON form.
	 */
	public static int getDamage(JsonElement value) {
		if (value != null) {
			if (value.isJsonPrimitive()) {
				try {
					return value.getAsInt();
				} catch (Exception e) {
					// Reached when the primitive is not an integer. The text is tried as JSON so
					// an embedded object can be handled recursively, and anything else is treated
					// as a "min-max" range.
					String s = value.getAsString();
					if (!s.isEmpty()) {
						try {
							JsonParser parser = new JsonParser();
							JsonElement object = parser.parse(s);
							if (object.isJsonObject()) {
								return getDamage(object);
							} else {
								String[] split = s.split("-");
								return (Integer.parseInt(split[0]) + Integer.parseInt(split[1])) / 2;
							}
						} catch (JsonSyntaxException jse) {
							String[] split = s.split("-");
							return (Integer.parseInt(split[0]) + Integer.parseInt(split[1])) / 2;
						}
					} else {
						return 1;
					}
				}
			} else if (value.isJsonObject()) {
				// An object with "min" averages min and max using integer division: min 3 and max
				// 6 give 4.
				JsonObject json = value.getAsJsonObject();
				if (json.has("min")) {
					return (json.get("min").getAsInt() + json.get("max").getAsInt()) / 2;
				} else {
					// Otherwise damage is derived from the target player's health. The health is
					// the sum of accumulated health and a base-attribute bonus for that level.
					double level = json.get("playerLevel").getAsDouble();
					int health = Utils.getAccumulativeHealth(level) + PlayerData.getAccumulativeBaseAttribute(0.05, level);

					double damageReduction = json.get("playerDr").getAsDouble();
					double damagePerHit = json.get("damagePerHit").getAsDouble();
					double healthMultiplier = 1.0d;

					// The multiplier may be a number or the name of an RPGEquipment.ArmorType,
					// whose health percentage is used; a missing or non-primitive value keeps 1.0.
					if (json.has("healthMultiplier") && json.get("healthMultiplier").isJsonPrimitive()) {
						JsonPrimitive primitive = json.get("healthMultiplier").getAsJsonPrimitive();
						if (primitive.isNumber()) {
							healthMultiplier = primitive.getAsDouble();
						} else if (primitive.isString()) {
							healthMultiplier = RPGEquipment.ArmorType.valueOf(primitive.getAsString()).getHealthPercentage();
						}
					}
					// For example, with a health sum of 200 and accumulated health of 150 at
					// multiplier 0.5, the bracket is 275. damagePerHit 0.1 makes that 27.5, and
					// playerDr 0.5 doubles it, so the result rounds to 55.
					double baseDamage = (health + Utils.getAccumulativeHealth(level) * healthMultiplier) * damagePerHit * (1 / (1 - damageReduction));
					return (int) Math.round(baseDamage);
				}
			}
		}
		return 1;
	}

	/**
	 * Works on a clone so the chest's item is left unchanged. An empty slot (null) becomes plain
	 * AIR.
	 */
	private static ItemStack getUnbreakable(ItemStack item) {
		if (item != null) {
			ItemStack i = item.clone();
			ItemMeta meta = i.getItemMeta();
			meta.setUnbreakable(true);
			i.setItemMeta(meta);
			return i;
		}
		return new ItemStack(Material.AIR);
	}
}
