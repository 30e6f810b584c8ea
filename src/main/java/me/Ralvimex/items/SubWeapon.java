/*
 * Holds a fixed set of concrete weapon kinds. Each kind is tied to one WeaponType and carries an
 * attack string, attack speed, attack range, knockback, weight and a default stat scaling. Values
 * are set once in the constructor and only read back through getters, so every caller sees the
 * same constants.
 */
package me.Ralvimex.items;

public enum SubWeapon{
	/**
	 * Columns are type, attack string, speed, range, knockback, weight, scaling stats and their
	 * shares. In every constant the shares add up to 1; for example, SHORTSWORD gives 0.25 to
	 * strength and 0.75 to dexterity.
	 */
	LONGSWORD( WeaponType.SWORD, "sword_light", 1.8, 3.5, 1, 30, new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.5, 0.5}),
    SHORTSWORD( WeaponType.SWORD, "sword_light", 2, 3, 0.6, 20, new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.25, 0.75}),
    CLAYMORE( WeaponType.SWORD, "sword_heavy", 1.1, 4, 2, 55,  new Stat[]{Stat.STRENGTH_POINTS}, new double[]{1}),
    HANDAXE( WeaponType.AXE, "axe_light", 2, 3, 0.8, 20,  new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.5, 0.5}),
    GREATAXE( WeaponType.AXE, "axe_heavy", 0.9, 4, 2, 50,  new Stat[]{Stat.STRENGTH_POINTS}, new double[]{1}),
    SPEAR( WeaponType.SPEAR, "spear_normal", 1.6, 5, 1, 35,  new Stat[]{Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS}, new double[]{0.5, 0.5}),
    DAGGER( WeaponType.DAGGER, "dagger_normal", 2.5, 2.5, 0.1, 15,  new Stat[]{Stat.DEXTERITY_POINTS, Stat.STRENGTH_POINTS}, new double[]{0.75, 0.25}),
    SCYTHE( WeaponType.SCYTHE, "scythe_normal", 1.4, 4, 1, 35,  new Stat[]{Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS}, new double[]{0.5, 0.5}),
    SHORTBOW( WeaponType.BOW, "bow_short", 2, 20, 0.1, 25,  new Stat[]{Stat.STRENGTH_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.5, 0.5}),
    LONGBOW( WeaponType.BOW, "bow_long", 1.4, 30, 1, 30,  new Stat[]{Stat.STRENGTH_POINTS, Stat.WISDOM_POINTS}, new double[]{0.5, 0.5}),
    WAND( WeaponType.CATALYST, "catalyst_wand", 2, 12, 0.1, 15,  new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.DEXTERITY_POINTS}, new double[]{0.5, 0.5}),
    STAFF( WeaponType.CATALYST, "catalyst_staff", 1.4, 16, 1, 25,  new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.SPIRIT_POINTS}, new double[]{0.5, 0.5}),
    TOME( WeaponType.CATALYST, "catalyst_tome", 1, 20, 1.5, 40,  new Stat[]{Stat.INTELLIGENCE_POINTS, Stat.WISDOM_POINTS}, new double[]{0.5, 0.5});
	
	private final WeaponType mWeaponType;
	/**
	 * The first kind listed for each type reuses that type's attack string, e.g. LONGSWORD and
	 * SWORD both hold sword_light.
	 */
	private final String mAttackString;
	private final double mAttackSpeed;
	private final double mAttackRange;
	private final double mKnockback;
	private final int mWeight;
	private final Stat[] mDefaultStats;
	/**
	 * Parallel to mDefaultStats: index i holds the share for the stat at index i, so both arrays
	 * must keep the same length and order.
	 */
	private final double[] mDefaultDistribution;
	
	SubWeapon(WeaponType weaponType, String attackString, double attackSpeed, double attackRange, double knockback, int weight, Stat[] defaultStats, double[] defaultDistribution){
		mWeaponType = weaponType;
		mAttackString = attackString;
		mAttackSpeed= attackSpeed;
		mAttackRange= attackRange;
		mKnockback = knockback;
		mWeight = weight;
		mDefaultStats = defaultStats;
		mDefaultDistribution = defaultDistribution;
	}
	
	public WeaponType getWeaponType() {
		return mWeaponType;
	}
	
	public String getAttackString() {
		return mAttackString;
	}
	
	public double getAttackSpeed() {
		return mAttackSpeed;
	}
	
	public double getAttackRange() {
		return mAttackRange;
	}
	
	public double getKnockback() {
		return mKnockback;
	}
	
	/**
	 * Returns the weight of this SubWeapon.
	 * 
	 * 	@return this SubWeapon's weight.
	 */
	public int getWeight() {
		return mWeight;
	}
	
	/**
	 * Returns the enum's own array, not a copy; writing into it changes the defaults seen by every
	 * later caller, and the same holds for getDefaultDistribution.
	 */
	public Stat[] getDefaultStats(){
		return mDefaultStats;
	}
	
	public double[] getDefaultDistribution(){
		return mDefaultDistribution;
	}
}
