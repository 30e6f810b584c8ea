/*
 * Holds one named multiplier of a skill and turns the skill's base potency into per-hit damage.
 * The constructors fill the immutable scaling fields, setDamageAttackTypes optionally replaces the
 * default physical/skill typing, and getCalculatedDamage uses that typing to pick which stats add
 * to power before handing the scaled potency to the attacker's EntityData. toInteger and
 * getHitCountAsStringOptional expose the same scaling as a whole number times 100 and as a
 * hit-count suffix for display.
 */
package me.Ralvimex.abilities.core.refactor;

import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;

public class SkillMultiplier {

    private final String mName;
    private final double mMultiplier;
    /**
     * Divides the result, spreading potency across targets; since the arithmetic is in doubles, a
     * zero divider gives an infinite or NaN result rather than an exception.
     */
    private final double mTargetDivider;
    /**
     * Also a divisor: the total is split evenly across this many hits.
     */
    private final int mHitCount;
    private final boolean mIncludeChannel, mUseRawMultiplier;

    private DamageType mDamageType = DamageType.PHYSICAL;
    private AttackType mAttackType = AttackType.SKILL;

    /**
     * The shorter constructors default to a single hit, no channel inclusion and cooldown scaling
     * enabled.
     */
    public SkillMultiplier(String name, double multiplier, double targetDivider) {
        this(name, multiplier, targetDivider, 1);
    }

    public SkillMultiplier(String name, double multiplier, double targetDivider, boolean includeChannel) {
        this(name, multiplier, targetDivider, 1, includeChannel);
    }

    public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount) {
        this(name, multiplier, targetDivider, hitCount, false);
    }

    public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount, boolean includeChannel) {
        this(name, multiplier, targetDivider, hitCount, includeChannel, false);
    }

    public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount, boolean includeChannel, boolean useRawMultiplier) {
        mName = name;
        mMultiplier = multiplier;
        mTargetDivider = targetDivider;
        mHitCount = hitCount;
        mIncludeChannel = includeChannel;
        mUseRawMultiplier = useRawMultiplier;
    }

    /**
     * Returns this so the call can be chained onto construction; without it damage is PHYSICAL and
     * the attack type SKILL.
     */
    public SkillMultiplier setDamageAttackTypes(DamageType damageType, AttackType attackType) {
        mDamageType = damageType;
        mAttackType = attackType;
        return this;
    }

    public String getName() {
        return mName;
    }

    public boolean shouldIncludeChannel() {
        return mIncludeChannel;
    }

    public double multiplyBasePotency(double basePotency, int cd) {
        // Scales potency by cd/20 unless the raw flag is set, then splits it by targets and hits.
        // Example: multiplier 1.5, potency 2, cd 100 gives 1.5 × 2 × 5 = 15; divider 3 and 2 hits
        // give 15 / 3 / 2 = 2.5.
        return mMultiplier * basePotency * (!mUseRawMultiplier ? cd / 20D : 1) / mTargetDivider / mHitCount;
    }

    public int toInteger(double basePotency, int cd) {
        // Same value times 100, rounded to the nearest whole number: the 2.5 above becomes 250.
        return (int) Math.round(multiplyBasePotency(basePotency, cd) * 100);
    }

    public String getHitCountAsStringOptional() {
        // Empty for one hit or fewer; for 3 hits it yields " (x3)" with the mid colour on the
        // brackets and the skill colour on the count.
        return mHitCount > 1 ? Constants.SKILL_COLOR_MID + " (" + Constants.SKILL_COLOR + "x" + mHitCount + Constants.SKILL_COLOR_MID + ")" : "";
    }

    /**
     * @param parameters Base damage parameters
     * @param data       Entity that is dealing the damage
     * @return A damage value to deal
     */
    public int getCalculatedDamage(AttackParameters parameters, EntityData data, double skillPotency, int cooldown, Map<Stat, Double> stats) {
        // Power is the sum of the damage-type stat and the attack-type stat; a missing stat counts
        // as 0, and a type with no case below adds nothing.
        double power = 0;
        switch (mDamageType) {
            case PHYSICAL -> power += stats.getOrDefault(Stat.PHYSICAL_POWER, 0D);
            case MAGICAL -> power += stats.getOrDefault(Stat.MAGICAL_POWER, 0D);
            case HEALING -> power += stats.getOrDefault(Stat.HEALING_POWER, 0D);
        }
        switch (mAttackType) {
            case MELEE -> power += stats.getOrDefault(Stat.ATTACK_POWER, 0D);
            case SKILL -> power += stats.getOrDefault(Stat.SKILL_POWER, 0D);
        }
        // The melee flag passed to getDamage is true only for MELEE multipliers.
        return data.getDamage(parameters.getBaseDamage(), multiplyBasePotency(skillPotency, cooldown),
                0, 0, 2, false, power, parameters.getAttackSpeed(),
                mAttackType == AttackType.MELEE, false);
    }
}
