/*
 * Bundles an attack's base damage, speed, range, knockback, level and weapon, all fixed at
 * construction, plus one mutable magical flag.
 */
package me.Ralvimex.entities;

import me.Ralvimex.items.types.RPGWeapon;

public class AttackParameters {

	private final int mBaseDamage;
	private final double mAttackSpeed;
	private final int mLevel;
	private final RPGWeapon mWeapon;
    private final double mAttackRange;
    private final double mKnockback;
    /**
     * The only field no constructor sets; it starts false and changes only through setMagical.
     */
    private boolean mMagical = false;

	public AttackParameters(int baseDamage, double attackSpeed, double attackRange,
							int level, RPGWeapon weapon) {
        // Without a knockback argument, knockback defaults to 1.0.
        this(baseDamage, attackSpeed, attackRange, 1.0, level, weapon);
    }

    public AttackParameters(int baseDamage, double attackSpeed, double attackRange, double knockback,
                            int level, RPGWeapon weapon) {
        mBaseDamage = baseDamage;
        mAttackSpeed = attackSpeed;
        mAttackRange = attackRange;
        mLevel = level;
        mWeapon = weapon;
        mKnockback = knockback;
    }

    public int getBaseDamage() {
		return mBaseDamage;
	}

    public double getAttackSpeed() {
		return mAttackSpeed;
	}

    public double getAttackRange() { return mAttackRange; }

	public double getKnockback() { return mKnockback; }

    public int getLevel() {
		return mLevel;
	}

    public RPGWeapon getWeapon() { return mWeapon; }

    public boolean isMagical() { return mMagical; }

    public void setMagical(boolean magical) { mMagical = magical; }

}
