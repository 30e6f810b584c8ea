/*
 * Holds the equipped shield and its block values. setShield always resets the current block to
 * zero and takes recovery from the new shield, or zero when none is given.
 */
package me.Ralvimex.player;

import me.Ralvimex.items.types.RPGShield;

public class PlayerShield
{
	private RPGShield mShield;
	
	public double mBlock;
	public double mMaxBlock;
	
	public double mBlockRecovery;
	
	public boolean mBlocking = false;
	
	public void setShield(RPGShield shield)
	{
		mShield = shield;
		mBlock = 0;
		
		if (shield == null)
		{
			mBlockRecovery = 0;
		}
		else
		{
			mBlockRecovery = mShield.getBlockRecovery();
		}
	}
	
	public RPGShield getShield()
	{
		return mShield;
	}
}
