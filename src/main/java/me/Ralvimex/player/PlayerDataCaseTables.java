/*
 * Builds four lookup tables, one per enum, that map each constant's ordinal to a small case number
 * starting at 1, so code can switch on a plain int instead of on the constant. Each table is sized
 * from values() and filled once in the static initializer, and any constant not listed keeps the
 * default 0. Each store sits in its own try, so a constant missing at run time (NoSuchFieldError)
 * only leaves that entry at 0 instead of failing class initialization.
 */
package me.Ralvimex.player;

import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.titles.PlayerTitle;

class PlayerDataCaseTables {
    static final int[] ATTRIBUTE_STAT_CASES;
    static final int[] DAMAGE_TYPE_CASES;
    static final int[] ATTACK_TYPE_CASES;
    /**
     * Created at its declaration, which runs before the static block, so it is ready for the first
     * stores; the other three tables are assigned inside the block.
     */
    static final int[] AFFIX_TYPE_CASES = new int[PlayerTitle.AffixType.values().length];

    static {
        try {
            AFFIX_TYPE_CASES[PlayerTitle.AffixType.PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AFFIX_TYPE_CASES[PlayerTitle.AffixType.SUFFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        ATTACK_TYPE_CASES = new int[AttackType.values().length];
        try {
            ATTACK_TYPE_CASES[AttackType.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ATTACK_TYPE_CASES[AttackType.SKILL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Example: HEALING maps to 3, so DAMAGE_TYPE_CASES[DamageType.HEALING.ordinal()] reads 3.
        DAMAGE_TYPE_CASES = new int[DamageType.values().length];
        try {
            DAMAGE_TYPE_CASES[DamageType.PHYSICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DAMAGE_TYPE_CASES[DamageType.MAGICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DAMAGE_TYPE_CASES[DamageType.HEALING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        ATTRIBUTE_STAT_CASES = new int[AttributeStat.values().length];
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.STRENGTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.INTELLIGENCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.DEXTERITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.WISDOM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.ENDURANCE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.SPIRIT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ATTRIBUTE_STAT_CASES[AttributeStat.VITALITY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
