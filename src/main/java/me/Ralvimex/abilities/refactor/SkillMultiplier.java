/*
 * Turns a skill's base potency into a scaled value for display and damage. The constructor's
 * default formula scales potency by skill level, the multiplier and cooldown seconds, then divides
 * by the target divider and hit count. function() can replace that formula. The damage and attack
 * types, PHYSICAL and SKILL by default, choose which power stats getCalculatedDamage sums before
 * calling the entity's damage calculation.
 */
package me.Ralvimex.abilities.refactor;

import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;

public class SkillMultiplier
{
	private final String mName;
	private final double mMultiplier;
	private final double mTargetDivider;
	private final int mHitCount;
	private final boolean mIncludeChannel;
	private final boolean mUseRawMultiplier;

	private DamageType mDamageType = DamageType.PHYSICAL;
	private AttackType mAttackType = AttackType.SKILL;

	private SkillMultiplierFunction mFunction;

	public SkillMultiplier(String name, double multiplier, double targetDivider)
	{
		this(name, multiplier, targetDivider, 1);
	}

	public SkillMultiplier(String name, double multiplier, double targetDivider, boolean includeChannel)
	{
		this(name, multiplier, targetDivider, 1, includeChannel);
	}

	public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount)
	{
		this(name, multiplier, targetDivider, hitCount, false);
	}

	public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount, boolean includeChannel)
	{
		this(name, multiplier, targetDivider, hitCount, includeChannel, false);
	}

	public SkillMultiplier(String name, double multiplier, double targetDivider, int hitCount, boolean includeChannel,
	                       boolean useRawMultiplier)
	{
		mName = name;
		mMultiplier = multiplier;
		mTargetDivider = targetDivider;
		mHitCount = hitCount;
		mIncludeChannel = includeChannel;
		mUseRawMultiplier = useRawMultiplier;

		// Example: base 1.0, level 2, multiplier 1.5, cd 100 ticks, divider 1 and 3 hits give 1.0
		// × 1.2 × 1.5 × 5 / 1 / 3 = 3.0. With useRawMultiplier set, the cd factor is 1 and the
		// result is 0.6.
		mFunction = (skillLevel, basePotency, cd) -> basePotency * (1 + 0.1 * skillLevel) * mMultiplier *
			(!mUseRawMultiplier ? (double) cd / 20.0 : 1) / mTargetDivider / mHitCount;
	}

	public SkillMultiplier setDamageAttackTypes(DamageType damageType, AttackType attackType)
	{
		mDamageType = damageType;
		mAttackType = attackType;

		return this;
	}

	/**
	 * Replaces the formula outright, so the multiplier, divider, hit count and raw flag no longer
	 * affect multiplyBasePotency.
	 */
	public SkillMultiplier function(SkillMultiplierFunction function)
	{
		this.mFunction = function;
		return this;
	}

	public String getName()
	{
		return this.mName;
	}

	public boolean shouldIncludeChannel()
	{
		return mIncludeChannel;
	}

	public double multiplyBasePotency(int skillLevel, double basePotency, int cd)
	{
		return mFunction.skillMultiplier(skillLevel, basePotency, cd);
	}

	public int toInteger(int skillLevel, double basePotency, int cd)
	{
		// Rounds the potency times 100, so the 3.0 above becomes 300.
		return (int) Math.round(multiplyBasePotency(skillLevel, basePotency, cd) * 100);
	}

	public String getHitCountAsStringOptional()
	{
		// Empty for one hit or fewer; three hits give a colored " (x3)".
		return mHitCount > 1 ? Constants.SKILL_COLOR_MID + " (" + Constants.SKILL_COLOR + "x" + this.mHitCount + Constants.SKILL_COLOR_MID + ")" : "";
	}

	/**
	 * Missing stats count as zero; a MAGICAL, SKILL multiplier with MAGICAL_POWER 10 and
	 * SKILL_POWER 4 gets a power of 14. Attack types other than MELEE and SKILL add nothing.
	 */
	public int getCalculatedDamage(AttackParameters attackParameters, EntityData entityData, int level,
	                               double basePotency, int cd, Map<Stat, Double> statMap)
	{
		double power = 0;

		switch (mDamageType)
		{
			case PHYSICAL:
				power += statMap.getOrDefault(Stat.PHYSICAL_POWER, 0d);
				break;
			case MAGICAL:
				power += statMap.getOrDefault(Stat.MAGICAL_POWER, 0d);
				break;
			case HEALING:
				power += statMap.getOrDefault(Stat.HEALING_POWER, 0d);
				break;
		}

		switch (mAttackType)
		{
			case MELEE:
				power += statMap.getOrDefault(Stat.ATTACK_POWER, 0d);
				break;
			case SKILL:
				power += statMap.getOrDefault(Stat.SKILL_POWER, 0d);
				break;
		}

		return entityData.getDamage(attackParameters.getBaseDamage(), multiplyBasePotency(level, basePotency, cd),
			0, 0, 2, false, power, attackParameters.getAttackSpeed(),
			mAttackType == AttackType.MELEE, false);
	}

	/**
	 * Calculates the actual power of the skill.
	 */
	@FunctionalInterface
	public interface SkillMultiplierFunction
	{
		double skillMultiplier(int skillLevel, double basePotency, int cooldown);
	}
}
