package me.Ralvimex.player;

import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.player.attributes.AttributeStat;
import me.Ralvimex.player.titles.PlayerTitle;

/**
 * Ordinal-to-case tables; unlisted or missing constants keep 0, meaning no case.
 */
class PlayerDataCaseTables {
    static final int[] $SwitchMap$me$Ralvimex$player$attributes$AttributeStat;
    static final int[] $SwitchMap$me$Ralvimex$abilities$core$DamageType;
    static final int[] $SwitchMap$me$Ralvimex$abilities$core$AttackType;
    /**
     * Sized from the enum's current constant count so any ordinal has a slot.
     */
    static final int[] $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType = new int[PlayerTitle.AffixType.values().length];

    static {
        try {
            // A NoSuchFieldError for a removed constant is swallowed so the remaining entries
            // still load.
            $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType[PlayerTitle.AffixType.PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType[PlayerTitle.AffixType.SUFFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Case numbers start at 1; 0 is the default for no match.
        $SwitchMap$me$Ralvimex$abilities$core$AttackType = new int[AttackType.values().length];
        try {
            $SwitchMap$me$Ralvimex$abilities$core$AttackType[AttackType.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$abilities$core$AttackType[AttackType.SKILL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // PHYSICAL, MAGICAL and HEALING become cases 1 to 3.
        $SwitchMap$me$Ralvimex$abilities$core$DamageType = new int[DamageType.values().length];
        try {
            $SwitchMap$me$Ralvimex$abilities$core$DamageType[DamageType.PHYSICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$abilities$core$DamageType[DamageType.MAGICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$abilities$core$DamageType[DamageType.HEALING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The seven attributes take cases 1 to 7 in listed order, not ordinal order.
        $SwitchMap$me$Ralvimex$player$attributes$AttributeStat = new int[AttributeStat.values().length];
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.STRENGTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.INTELLIGENCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.DEXTERITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.WISDOM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.ENDURANCE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.SPIRIT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$attributes$AttributeStat[AttributeStat.VITALITY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
