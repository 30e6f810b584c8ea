/*
 * Lists every stat an item can carry, pairing a display name, the key used in item JSON and a
 * suffix shown after the value, and marks the seven point stats as attributes. getStat turns a
 * JSON key back into its constant.
 */
package me.Ralvimex.items;

public enum Stat {
    HEALTH("Health", "health", ""),
    HEALTH_MULTIPLICATIVE("Total Health", "healthMultiplier", "%"),
    MANA_RAW("Mana", "manaRaw", ""),

    /**
     * Raw and percentage forms share a display name and differ only in key and suffix; for
     * example, DEFENSE_RAW and DEFENSE both show "Defense".
     */
    DEFENSE_RAW("Defense", "defenseRaw", ""),
    DEFENSE("Defense", "defense", "%"),
    ARMOR_RAW("Armor", "armorRaw", ""),
    ARMOR("Armor", "armor", "%"),
    RESISTANCE_RAW("Resistance", "resistanceRaw", ""),
    RESISTANCE("Resistance", "resistance", "%"),
    SHIELD_STRENGTH("Shield Strength", "shieldStrength", ""),

    DEFENSE_PENETRATION("Defense Penetration", "defensePenetration", "%"),
    ARMOR_PENETRATION("Armor Penetration", "armorPenetration", "%"),
    RESISTANCE_PENETRATION("Resistance Penetration", "resistancePenetration", "%"),

    WEIGHT_CAPACITY("Weight Capacity", "weightCapacity", ""),

    LIFE_STEAL("Life Steal", "lifeSteal", "%"),
    /**
     * The third argument is the unit text for the value: "%", "/s" or nothing.
     */
    MANA_REGEN_RAW("Mana Regen", "manaRegenRaw", "/s"),
    MANA_REGEN_RATE("Mana Regen Rate", "manaRegenRate", "%"),
    HEALTH_REGEN_MULTIPLIER("Health Regen Multiplier", "healthRegenMultiplier", "%"),
    HEALTH_REGEN_RAW("Raw Health Regen", "healthRegenRaw", ""),

    HEALING_DONE("Healing Done", "healingDone", "%"),
    HEALING_RECEIVED("Healing Received", "healingReceived", "%"),
    THREAT_GENERATION("Threat Generation", "threatGeneration", "%"),

    /**
     * Only these seven pass true for the attribute flag; every other constant uses the
     * three-argument constructor, which sets it to false.
     */
    STRENGTH_POINTS("Strength", "strength", "", true),
    INTELLIGENCE_POINTS("Intelligence", "intelligence", "", true),
    DEXTERITY_POINTS("Dexterity", "dexterity", "", true),
    WISDOM_POINTS("Wisdom", "wisdom", "", true),
    ENDURANCE_POINTS("Endurance", "endurance", "", true),
    SPIRIT_POINTS("Spirit", "spirit", "", true),
    VITALITY_POINTS("Vitality", "vitality", "", true),

    PHYSICAL_DAMAGE("Physical Damage", "physicalDamage", "%"),
    MAGICAL_DAMAGE("Magical Damage", "magicalDamage", "%"),
    ATTACK_DAMAGE("Attack Damage", "attackDamage", "%"),
    SKILL_DAMAGE("Skill Damage", "skillDamage", "%"),
    PHYSICAL_POWER("Physical Power", "physicalPower", ""),
    MAGICAL_POWER("Magical Power", "magicalPower", ""),
    ATTACK_POWER("Attack Power", "attackPower", ""),
    SKILL_POWER("Skill Power", "skillPower", ""),
    HEALING_POWER("Healing Power", "healingPower", ""),
    PHYSICAL_CRIT_POWER("Physical Crit Power", "physicalCritPower", ""),
    MAGICAL_CRIT_POWER("Magical Crit Power", "magicalCritPower", ""),
    ATTACK_CRIT_POWER("Attack Crit Power", "attackCritPower", ""),
    SKILL_CRIT_POWER("Skill Crit Power", "skillCritPower", ""),
    DAMAGE_POTENCY("Damage Potency", "damagePotency", "%"),

    ABILITY_COST("Ability Cost", "abilityCost", "%"),
    ABILITY_COST_FLAT("Flat Ability Cost", "abilityCostFlat", ""),

    MOVEMENT_SPEED("Movement Speed", "movementSpeed", "%"),
    WALK_SPEED("Walk Speed", "walkSpeed", "%"),
    MOVEMENT_SPEED_MULTIPLICATIVE("Multiplicative Speed", "multiplicativeSpeed", "%"),
    TRAVEL_SPEED("Travel Speed", "travelSpeed", "%"),
    ATTACK_SPEED("Attack Speed", "attackSpeed", "%"),
    KNOCKBACK("Knockback", "knockback", "%"),

    CRIT_CHANCE("Critical Strike Chance", "critChance", "%"),
    CRIT_DAMAGE("Critical Strike Damage", "critDamage", "%"),

    DODGE("Dodge", "dodge", "");

    private final String mName;
    /**
     * Key used in item JSON; getStat matches on it exactly.
     */
    private final String mJson;
    /**
     * Unit suffix; empty for flat values.
     */
    private final String mAddon;
    /**
     * True only for the point stats.
     */
    private final boolean mAttribute;

    Stat(String name, String json, String addon, boolean attribute) {
        mName = name;
        mJson = json;
        mAddon = addon;
        mAttribute = attribute;
    }

    /**
     * Three-argument form for ordinary stats; it delegates with the attribute flag set to false.
     */
    Stat(String name, String json, String addon) {
        this(name, json, addon, false);
    }

    public String getName() {
        return mName;
    }

    public String getJson() {
        return mJson;
    }

    public String getAddon() {
        return mAddon;
    }

    public boolean isAttribute() {
        return mAttribute;
    }

    /**
     * Linear scan over all constants comparing JSON keys case-sensitively; "Health" or an unknown
     * key returns null, and a null argument also returns null because equals(null) is false.
     */
    public static Stat getStat(String jsonPoint) {
        for (Stat stat : Stat.values()) {
            if (stat.getJson().equals(jsonPoint)) {
                return stat;
            }
        }

        return null;
    }

}
