// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

/** The kinds of enchantment. */
public final class Enchantment {
	private static final Map<String, Enchantment> BY_KEY = new LinkedHashMap<>();
	private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

	/**
	 * Only these enchantments exist here, with no public lookup. Paper's class defines more, such
	 * as RESPIRATION, and has static getByKey and getByName, which this stub lacks.
	 */
	public static final Enchantment PROTECTION_ENVIRONMENTAL = register("protection", "PROTECTION_ENVIRONMENTAL", 4);
	public static final Enchantment PROTECTION_FIRE = register("fire_protection", "PROTECTION_FIRE", 4);
	public static final Enchantment PROTECTION_FALL = register("feather_falling", "PROTECTION_FALL", 4);
	public static final Enchantment PROTECTION_EXPLOSIONS = register("blast_protection", "PROTECTION_EXPLOSIONS", 4);
	public static final Enchantment PROTECTION_PROJECTILE = register("projectile_protection", "PROTECTION_PROJECTILE", 4);
	public static final Enchantment THORNS = register("thorns", "THORNS", 3);
	public static final Enchantment DAMAGE_ALL = register("sharpness", "DAMAGE_ALL", 5);
	public static final Enchantment DAMAGE_UNDEAD = register("smite", "DAMAGE_UNDEAD", 5);
	public static final Enchantment DAMAGE_ARTHROPODS = register("bane_of_arthropods", "DAMAGE_ARTHROPODS", 5);
	public static final Enchantment KNOCKBACK = register("knockback", "KNOCKBACK", 2);
	public static final Enchantment FIRE_ASPECT = register("fire_aspect", "FIRE_ASPECT", 2);
	public static final Enchantment LOOT_BONUS_MOBS = register("looting", "LOOT_BONUS_MOBS", 3);
	public static final Enchantment DIG_SPEED = register("efficiency", "DIG_SPEED", 5);
	public static final Enchantment SILK_TOUCH = register("silk_touch", "SILK_TOUCH", 1);
	public static final Enchantment DURABILITY = register("unbreaking", "DURABILITY", 3);
	public static final Enchantment LOOT_BONUS_BLOCKS = register("fortune", "LOOT_BONUS_BLOCKS", 3);
	public static final Enchantment ARROW_DAMAGE = register("power", "ARROW_DAMAGE", 5);
	public static final Enchantment ARROW_KNOCKBACK = register("punch", "ARROW_KNOCKBACK", 2);
	public static final Enchantment ARROW_FIRE = register("flame", "ARROW_FIRE", 1);
	public static final Enchantment ARROW_INFINITE = register("infinity", "ARROW_INFINITE", 1);
	public static final Enchantment MENDING = register("mending", "MENDING", 1);

	private final String mKey;
	private final String mName;
	private final int mMaxLevel;

	private Enchantment(String key, String name, int maxLevel) {
		mKey = key;
		mName = name;
		mMaxLevel = maxLevel;
	}

	private static Enchantment register(String key, String name, int maxLevel) {
		Enchantment enchantment = new Enchantment(key, name, maxLevel);
		BY_KEY.put(key, enchantment);
		BY_NAME.put(name, enchantment);
		return enchantment;
	}

	public int getMaxLevel() {
		return mMaxLevel;
	}

	public int getStartLevel() {
		return 1;
	}

	@Override
	public String toString() {
		return "Enchantment[minecraft:" + mKey + ", " + mName + "]";
	}
}
