/*
 * Cycles a player's basic attacks through mAttacks, with separate position counters for the main
 * hand and the off hand. Each attack advances that hand's counter and wraps at the list size. It
 * also schedules a task that resets the counter after the weapon's attack time plus 20 ticks, so a
 * pause restarts the string. enhancedAttack replaces a step with mEnhancedAttack when one is set
 * and the main-hand string is under way.
 */
package me.Ralvimex.abilities.core;

import com.destroystokyo.paper.ClientOption;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitTask;

public class AutoAttackString {

	public final String mId;
	
	private final Core mPlugin;
	private final Player mPlayer;
	
	protected AbilityBasicAttack mEnhancedAttack = null;
	
	protected List<AbilityBasicAttack> mAttacks = new ArrayList<AbilityBasicAttack>();
	
	private int mFrame;
	private BukkitTask mFrameRunnable;
	
	private int mOffFrame;
	private BukkitTask mOffFrameRunnable;
	
	public AutoAttackString(String id, Core plugin, Player player) {
		mId = id;
		mPlugin = plugin;
		mPlayer = player;
	}
	
	// Advances the attack string; it resets if no attack follows within the weapon's attack time plus one second
	private int animationFrame(RPGWeapon weapon, int size) {
		// Frames run from 1 to size, so with size 3 they go 1, 2, 3, 1. The pending reset is
		// cancelled so that only the latest attack's timer counts.
		if (mFrame >= size) {
			mFrame = 0;
		}
		mFrame++;
		if (mFrameRunnable != null) {
			mFrameRunnable.cancel();
			mFrameRunnable = null;
		}
		mFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> mFrame = 0, weapon.getAttackSpeedTime() + 20);
		return mFrame;
	}
	
	private int offAnimationFrame(RPGWeapon weapon, int size) {
		if (mOffFrame >= size) {
			mOffFrame = 0;
		}
		mOffFrame++;
		if (mOffFrameRunnable != null) {
			mOffFrameRunnable.cancel();
			mOffFrameRunnable = null;
		}
		mOffFrameRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> mOffFrame = 0, weapon.getAttackSpeedTime() + 20);
		return mOffFrame;
	}
	
	public boolean enhancedAttack(PlayerData pd, double damageMultiplier, RPGWeapon weapon, boolean offhand) {
		// Fires only once the main-hand string has begun; it resets that string but leaves the
		// off-hand counter alone.
		if (mEnhancedAttack != null && mFrame > 0) {
			mFrame = 0;
			if (mFrameRunnable != null) {
				mFrameRunnable.cancel();
				mFrameRunnable = null;
			}
			pd.mBlockNextMainSwing = true;
			if (offhand) {
				mPlayer.swingOffHand();
			} else {
				mPlayer.swingMainHand();
			}
			mEnhancedAttack.attack(mPlugin, mPlayer, pd, weapon, damageMultiplier, mPlayer.getClientOption(ClientOption.MAIN_HAND) == (offhand ? MainHand.RIGHT : MainHand.LEFT));
			return true;
		}
		return false;
	}
	
	public void attack(PlayerData pd, double damageMultiplier, RPGWeapon weapon, boolean offhand) {
		if (!offhand) {
			int s = animationFrame(weapon, mAttacks.size());
			// Frames are 1-based, hence s - 1, and mAttacks must not be empty. The last argument
			// is true when the swinging hand is the player's left hand.
			mAttacks.get(s - 1).attack(mPlugin, mPlayer, pd, weapon, damageMultiplier, mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT);
		} else {
			int s = offAnimationFrame(weapon, mAttacks.size());
			mAttacks.get(s - 1).attack(mPlugin, mPlayer, pd, weapon, damageMultiplier, mPlayer.getClientOption(ClientOption.MAIN_HAND) == MainHand.RIGHT);
		}
	}
	
	public AbilityBasicAttack getEnhancedAttack() {
		return mEnhancedAttack;
	}
	
}
