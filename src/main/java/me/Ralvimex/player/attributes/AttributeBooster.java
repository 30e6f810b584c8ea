/*
 * Fixed pairing of a stat with the per-point multiplier an attribute applies to it; AttributeMenu
 * reads both for its lore.
 */
package me.Ralvimex.player.attributes;

import me.Ralvimex.items.Stat;

public class AttributeBooster
{
	public final Stat mStatBoosted;
	public final double mMultiplier;

	
	public AttributeBooster(Stat stat, double multiplier)
	{
		mStatBoosted = stat;
		mMultiplier = multiplier;
	}
	
	public Stat getStat()
	{
		return mStatBoosted;
	}
	
	public double getMultiplier()
	{
		return mMultiplier;
	}
}
