/*
 * Fixed set of skill roles, each pairing a display name with a custom model data number read
 * through its getters.
 */
package me.Ralvimex.abilities.refactor;

public enum SkillRole
{
	PHYISCAL("Physical Damage", 5),
	MAGICAL("Magical Damage", 6),
	TANK("Tank", 7),
	SUPPORT("Support", 8),
	BUFF("Buff", 9);

	private final String mName;
	private final int mCustomModelData;

	SkillRole(String name, int customModelData)
	{
		mName = name;
		mCustomModelData = customModelData;
	}

	public String getName()
	{
		return mName;
	}

	public int getCustomModelData()
	{
		return mCustomModelData;
	}
}
