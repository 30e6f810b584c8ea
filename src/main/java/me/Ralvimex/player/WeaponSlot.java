/*
 * Tracks one hand's weapon: the RPGWeapon, a copy of its item stack, an attack string and two tick
 * counters. setCooldown starts the attack cooldown and also a two-step dual-wield counter.
 * reduceCD lowers both by one per call with no floor, so they can go below zero; isOnCooldown only
 * checks for a value above zero.
 */
package me.Ralvimex.player;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class WeaponSlot
{
	public RPGWeapon mWeapon = null;
	private ItemStack mItem = null;
	private int mCooldown = 0;
	public int mDualWieldCD = 0;
	public boolean mOffhand = false;
	/**
	 * The old system's attack string for this slot; null until one is set.
	 */
	public AutoAttackString mAttackString = null;

	public RPGWeapon getWeapon()
	{
		return mWeapon;
	}
	
	public ItemStack getItem()
	{
		return mItem;
	}
	
	public AutoAttackString getAttackString()
	{
		return mAttackString;
	}
	
	public void updateItemTooltip(Player player)
	{
		if (mItem != null)
		{
			RPGItem itemData = Utils.getRPGItem(mItem);
			if (itemData != null)
			{
				itemData.updateTooltip(mItem);
			}
		}
	}
	
	public void setWeapon(Core plugin, Player player, RPGWeapon weapon)
	{
		setWeapon(plugin, player, weapon, null);
	}
	
	public void setWeapon(Core plugin, Player player, RPGWeapon weapon, ItemStack item)
	{
		mWeapon = weapon;
		// Cloning means later changes to the caller's stack do not alter the stored item.
		mItem = item != null ? item.clone() : null;
	}
	
	public boolean isOnCooldown()
	{
		return mCooldown > 0;
	}
	
	public void setCooldown(int cd)
	{
		mCooldown = cd;
		// Always 2, whatever the cooldown length.
		mDualWieldCD = 2;
	}
	
	public void reduceCD()
	{
		mCooldown--;
		mDualWieldCD--;
	}
	
}
