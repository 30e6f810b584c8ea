/*
 * Holds the shared static values that the rest of the program reads by name: metadata keys, NBT
 * tag names, entity tag strings, gameplay tuning numbers and display colours. There is no state
 * and no methods; every value is fixed when the class loads. The String colour fields are built by
 * calling Utils.getColor during that load, so Constants depends on Utils being usable first.
 * Colours come in three forms: String prefixes for concatenating into text, ChatColor objects, and
 * org.bukkit.Color RGB values.
 */
package me.Ralvimex;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;

public class Constants {

    /**
     * Each metadata key string here is different from every other one, so values stored under one
     * key never overwrite those stored under another.
     */
    public static final String MOBABILITY_METAKEY = "MobAbilityMetakey";
    public static final String MOBMELEE_METAKEY = "MobMeleeMetakey";
    public static final String MOBRPGBOSS_METAKEY = "MobRPGBossMetakey";
    public static final String PLAYERCAST_METAKEY = "PlayerCastMetakey";
    public static final String SPAWNERGROUP_METAKEY = "SpawnerGroupMetakey";
    public static final String NPC_METAKEY = "NPCMetakey";
    public static final String OFFHAND_METAKEY = "OffHandMetakey";
    public static final String ITEMDROP_METAKEY = "ItemDropMetakey";
    public static final String DISMOUNT_METAKEY = "DismountMetakey";
    public static final String SHARD_METAKEY = "ShardMetakey";
    public static final String CHATRESPONSE_METAKEY = "ChatResponseMetakey";

    /**
     * Some NBT names end in NBTTag and some are short lowercase words, so callers must use these
     * constants rather than rebuild a name from a pattern.
     */
    public static final String ITEMJSON_NBT = "ItemJsonNBTTag";
    public static final String REFORGEJSON_NBT = "ReforgeJsonNBTTag";
    public static final String ENCHANTMENTJSON_NBT = "EnchantmentJson";
    public static final String REFINEMENTJSON_NBT = "refinement";
    public static final String IMBUEMENTJSON_NBT = "imbuement";
    public static final String MODIFIERJSON_NBT = "modifier";
    public static final String MAINAFFIXJSON_NBT = "mainAffix";
    public static final String ITEMLOCK_NBT = "ItemLockNBTTag";
    public static final String INVENTORYLOCK_NBT = "InventoryLockNBTTag";
    public static final String LOOTNAME_NBT = "lootName";
    public static final String PURSE_NBT = "PurseNBTTag";
    public static final String STANCE_NBT = "stanceButton";
    public static final String EQUIPMENT_NBT = "equipmentButton";
    public static final String CHARACTER_INFO_NBT = "CharacterInfoNBTTag";
    public static final String IGNORESAVE_NBT = "IgnoreSaveNBTTag";
    public static final String MAP_NBT = "MapNBT";

    /**
     * Plain tag strings are kept apart from the metadata keys and NBT names above; each is
     * distinct from the others in this group.
     */
    public static final String REMOVE_ONENABLE = "RemoveOnEnableTag";
    public static final String SHARD_MOB_TAG = "ShardMobTag";
    public static final String ITEM_DROP_TAG = "ItemDropTag";
    public static final String BOSS_TAG = "BossTag";
    public static final String PACKET_MOVE_BLOCK_TAG = "NameTagEntity";
    public static final String CUTSCENE_ENTITY = "CutsceneEntity";
    public static final String CUTSCENE_CAMERA = "CutsceneCamera";
    public static final String PVP_TAG = "PVP_TAG";
    public static final String AMBIENT_LEAVES_PARTICLE = "AMBIENT_LEAVES_PARTICLE";

    public static final String CLIENTSIDE = "clientside";

    /**
     * 0.2 is Bukkit's default player walk speed, so setting a player back to this value undoes any
     * custom speed.
     */
    public static final float DEFAULT_WALK_SPEED = 0.2f;

    /**
     * Silver is the base unit: gold is worth 100 silver and platinum 100 gold. For example, 2
     * platinum, 3 gold and 5 silver give 2*10000 + 3*100 + 5 = 20305 silver.
     */
    public static final int SILVER_COIN_WORTH = 1;
    public static final int GOLD_COIN_WORTH = 100;
    public static final int PLATINUM_COIN_WORTH = 10000;

    public static final double DUAL_WIELDING_REDUCTION = 0.55;
    public static final double AMBIDEXTRIOUS_REDUCTION = 0.65;
    public static final double BASE_CRIT_CHANCE = 0.0;
    public static final double SPAWNER_DYNAMIC_RATE = 1;

    public static final double ABILITY_RANGE_BONUS = 0.5;
    public static final int MAX_REFINEMENT_LEVEL = 5;
    public static final double CLEAVE_MULTIPLIER = 0.20;
    /**
     * Each combo array has one entry per hit and rises from 0.8 to 1.2. Each array sums to its hit
     * count (5.0, 4.0, 3.0), so a full string of hits averages exactly 1.0x damage.
     */
    public static final double[] FIVE_HIT_COMBO_MULTIPLIERS = new double[]{0.8, 0.9, 1.0, 1.1, 1.2};
    public static final double[] FOUR_HIT_COMBO_MULTIPLIERS = new double[]{0.8, 1.0, 1.0, 1.2};
    public static final double[] THREE_HIT_COMBO_MULTIPLIERS = new double[]{0.8, 1.0, 1.2};
    public static final float ATTACK_STRING_VOLUME = 1.25f;

    public static final double DEFENSE_BASE = 30;
    public static final double DEFENSE_SCALER = 1.07;
    public static final double DEFENSE_DIVIDEND = 5.;
    public static final double DPS_BASELINE = 5;
    public static final double GPAD_CONSTANT = 0.6;

    public static final String UNICODE_CHECKMARK = "\u2714";

    /**
     * Utils.getColor returns a String that is placed in front of text, as ArcaneBlitz does when
     * building its boss bar title. An error in that call would show up the first time Constants is
     * loaded.
     */
    public static final String IMBUE_COLOR = Utils.getColor("#a5cef0");
    public static final String IMBUE_COLOR_DARK = Utils.getColor("#7dc4ff");
    /**
     * Joining with an empty string turns the ChatColor into its String form, so these fields can
     * be used the same way as the String colours above.
     */
    public static final String INSTANCE_COLOR = "" + ChatColor.WHITE;
    public static final String INSTANCE_COLOR_DARK = "" + ChatColor.GRAY;
    public static final String SKILL_COLOR = Utils.getColor("#a6deff");
    public static final String SKILL_COLOR_DARK = Utils.getColor("#00a2ff");
    /**
     * These are ChatColor objects rather than Strings, for code that needs the colour object
     * itself.
     */
    public static final ChatColor SKILL_COLOR_MID = ChatColor.of("#7acfff");
    public static final String WEAPON_ABILITY_MENU_COLOR = Utils.getColor("#7acfff");
    public static final String WEIGHT_COLOR = Utils.getColor("#bd6c26");
    public static final String WEIGHT_COLOR_LIGHT = Utils.getColor("#b09278");
    public static final String MONEY_COLOR = Utils.getColor("#8bff85");
    public static final String STAT_NUMBER_COLOR = Utils.getColor("#3286B8");
    public static final String STAT_NAME_COLOR = Utils.getColor("#659BBB");
    public static final ChatColor QUEST_MAIN_COLOR = ChatColor.of("#ffcc4f");
    public static final ChatColor QUEST_SUB_COLOR = ChatColor.of("#fef2c1");
    public static final ChatColor QUEST_INTERACT_COLOR = ChatColor.of("#84a6d1");
    public static final ChatColor QUEST_SUCCESS_COLOR = ChatColor.of("#85d184");
    public static final ChatColor TITLE_MAIN_COLOR = ChatColor.of("#29c6ff");
    public static final ChatColor TITLE_SUB_COLOR = ChatColor.of("#75d8ff");
    public static final ChatColor PHYSICAL_DAMAGE_COLOR = ChatColor.of("#f8b232");
    public static final ChatColor MAGICAL_DAMAGE_COLOR = ChatColor.of("#5EB6FF");
    /**
     * These are org.bukkit.Color RGB values, not chat colours, for things such as particle dust,
     * which takes a Color (ArcaneBlitz builds its dust colours the same way).
     */
    public static final org.bukkit.Color WEAPON_SKILL_COLOR = org.bukkit.Color.fromRGB(173, 230, 255);
    public static final org.bukkit.Color WEAPON_ATTACK_COLOR = org.bukkit.Color.fromRGB(255, 255, 130);
}
