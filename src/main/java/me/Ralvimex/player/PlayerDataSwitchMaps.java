package me.Ralvimex.player;

import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.titles.PlayerTitle;

/**
 * Maps enum ordinals to fixed case numbers so switches keep working if the enum constants are
 * reordered.
 */
class PlayerDataSwitchMaps {
    /**
     * Each array is indexed by a constant's ordinal() and holds its case number, sized from
     * values() when the class loads; if STRENGTH had ordinal 3, ATTRIBUTE_STAT_CASES[3] would be
     * 1.
     */
    static final int[] ATTRIBUTE_STAT_CASES;
    static final int[] DAMAGE_TYPE_CASES;
    static final int[] ATTACK_TYPE_CASES;
    /**
     * Array length follows the enum's constant count, so every ordinal has a slot; slots for
     * unlisted constants stay 0.
     */
    static final int[] AFFIX_TYPE_CASES = new int[PlayerTitle.AffixType.values().length];

    static {
        // AFFIX_TYPE_CASES is set by its field initializer, which runs before this block only
        // because it sits above it in the text; placed below the block, it would still be null
        // here.
        try {
            // Each entry is guarded on its own: a constant missing at run time raises
            // NoSuchFieldError, which is swallowed, leaving that slot 0 and the other entries
            // filled.
            AFFIX_TYPE_CASES[PlayerTitle.AffixType.PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AFFIX_TYPE_CASES[PlayerTitle.AffixType.SUFFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Case numbers start at 1 because 0 marks an ordinal with no case.
        ATTACK_TYPE_CASES = new int[AttackType.values().length];
        // A failed entry never stops the rest: each try stands alone, and a missing constant
        // leaves only its own slot at 0.
        try {
            ATTACK_TYPE_CASES[AttackType.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ATTACK_TYPE_CASES[AttackType.SKILL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // HEALING gets case 3 after the two damage kinds.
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
        // Seven attributes map to cases 1 through 7 in this listed order, independent of their
        // ordinals.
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
