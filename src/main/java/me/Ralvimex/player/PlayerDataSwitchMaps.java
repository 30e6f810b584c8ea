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
    static final int[] $SwitchMap$me$Ralvimex$player$attributes$AttributeStat;
    static final int[] $SwitchMap$me$Ralvimex$abilities$core$DamageType;
    static final int[] $SwitchMap$me$Ralvimex$abilities$core$AttackType;
    /**
     * Array length follows the enum's constant count, so every ordinal has a slot; slots for
     * unlisted constants stay 0.
     */
    static final int[] $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType = new int[PlayerTitle.AffixType.values().length];

    static {
        try {
            // Each entry is guarded on its own: a constant missing at run time raises
            // NoSuchFieldError, which is swallowed, leaving that slot 0 and the other entries
            // filled.
            $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType[PlayerTitle.AffixType.PREFIX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$player$titles$PlayerTitle$AffixType[PlayerTitle.AffixType.SUFFIX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Case numbers start at 1 because 0 marks an ordinal with no case.
        $SwitchMap$me$Ralvimex$abilities$core$AttackType = new int[AttackType.values().length];
        try {
            $SwitchMap$me$Ralvimex$abilities$core$AttackType[AttackType.MELEE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$me$Ralvimex$abilities$core$AttackType[AttackType.SKILL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // HEALING gets case 3 after the two damage kinds.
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
        // Seven attributes map to cases 1 through 7 in this listed order, independent of their
        // ordinals.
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
