/*
 * Runs the shield block meter for one player. onTick starts a per-tick task once the player's data
 * holds a shield, and stops it when the shield is gone. The task regenerates the shared
 * PlayerShield's mBlock, sets its mBlocking flag, and shows a boss bar only while the off-hand
 * shield is raised. onInteract keeps a main-hand RPG shield from starting vanilla blocking.
 * destroy tears down the task and the bar.
 */
package me.Ralvimex.abilities.misc;

import java.text.DecimalFormat;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGShield;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerShield;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitRunnable;

/*
 * Dictates behavior for the shield & shield block
 */
public class ShieldBlock extends Ability {

	/**
	 * Null whenever no task is running; mShieldBar is created and cleared alongside it, so code
	 * that finds mRunnable set can use the bar.
	 */
	private BukkitRunnable mRunnable = null;
	private BossBar mShieldBar;

	/**
	 * Shows the block value with at most one decimal, e.g. 8.0 as "8" and 7.26 as "7.3".
	 */
	private DecimalFormat df = new DecimalFormat("#.#");

	public ShieldBlock(Core plugin, Player player) {
		super(plugin, player);
		mId = "Shield Block";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mVisible = false;
		mDescription = "Ability used for shield blocking";
	}

	@Override
	public void destroy() {
		// The null check also guards mShieldBar, which exists only while the task does.
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
			mShieldBar.setVisible(false);
			mShieldBar = null;
		}
	}

	@Override
	public void onTick(int ticks) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		// If the player has the shield block ability
		if (data.mShield != null && data.mShield.getShield() != null) {

			// Instantiate the shield bar and the shield block repetitive task
			if (mRunnable == null) {

				// The task keeps this PlayerShield and reads and writes its mBlock and mBlocking
				// every tick.
				PlayerShield shield = data.mShield;

				mShieldBar = Bukkit.createBossBar(Utils.getColor("#8ad4ed") + "[" + Utils.getColor("#0fa7d9") +
						"Shield Strength Meter (" + df.format(shield.mBlock) + " Block)" + Utils.getColor("#8ad4ed") + "]"
						, BarColor.WHITE, BarStyle.SEGMENTED_10);
				mShieldBar.addPlayer(player);
				mShieldBar.setProgress(1.0);
				// The bar starts hidden; the task shows it only while the shield is raised.
				mShieldBar.setVisible(false);

				mRunnable = new BukkitRunnable() {

					@Override
					public void run() {

						// Show a warning in the bar title if the player is overweight
						if (data.mWeaponWeight > data.mMaxWeaponWeight) {
							mShieldBar.setTitle(Utils.getColor("#8ad4ed") + "[" + Utils.getColor("#b40000") +
									"Your hands are too heavy to block! (" +
									(data.mWeaponWeight - data.mMaxWeaponWeight) + " overweight)" + Utils.getColor("#8ad4ed") + "]");
						}
						else {
							mShieldBar.setTitle(Utils.getColor("#8ad4ed") + "[" + Utils.getColor("#0fa7d9") + "Shield Strength Meter (" +
									df.format(shield.mBlock) + " Block)" + Utils.getColor("#8ad4ed") + "]");
						}

						// Blocking counts only with a shield in the off hand, whether the hand is
						// raised or the player is already blocking.
						if (((player.isHandRaised() || player.isBlocking()) && player.getInventory().getItemInOffHand().
								getType() == Material.SHIELD)) {

							// When overweight, the meter still shows and regenerates, but
							// mBlocking is not set to true.
							if (data.mWeaponWeight <= data.mMaxWeaponWeight) {

								if (!shield.mBlocking)
									//play the sound if not blocking before
									mPlayer.getWorld().playSound(mPlayer.getLocation(),Sound.ITEM_ARMOR_EQUIP_GENERIC, 1.0f, 0.75f);
								shield.mBlocking = true;
							}

							// Progress is the block fraction, e.g. 3 of 10 block fills 0.3 of the
							// bar; it is clamped at zero so a negative mBlock still gives a valid
							// value.
							double progress = shield.mBlock / shield.mMaxBlock;
							if (progress < 0)
								progress = 0;
							mShieldBar.setProgress(progress);
							mShieldBar.setVisible(true);

							// While raised, block regenerates at a third of the lowered rate and
							// only when the shield item has no cooldown; with mBlockRecovery 6
							// that is 0.1 per tick instead of 0.3.
							if (player.getCooldown(Material.SHIELD) <= 0) {
								shield.mBlock += (shield.mBlockRecovery / 3.0) / 20.0;
								if (shield.mBlock >= data.mShield.mMaxBlock) {
									shield.mBlock = data.mShield.mMaxBlock;
								}
							}
						}
						else {
							if (shield.mBlocking)
								//play the sound if blocking before
								mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1.0f, 0.75f);
							shield.mBlocking = false;
							// Lowered, block regenerates mBlockRecovery per second, spread over 20
							// ticks, with no cooldown check, and is capped at mMaxBlock.
							shield.mBlock += shield.mBlockRecovery / 20.0;
							if (shield.mBlock >= data.mShield.mMaxBlock) {
								shield.mBlock = data.mShield.mMaxBlock;
							}
							mShieldBar.setVisible(false);
						}
					}
				};
				// Runs immediately and then every tick.
				mRunnable.runTaskTimer(mPlugin, 0, 1);
			}
		}
		else if (mRunnable != null) {
			// The shield is gone, so the task stops and the bar is hidden; a later shield makes
			// onTick build new ones.
			mRunnable.cancel();
			mRunnable = null;
			mShieldBar.setVisible(false);
			mShieldBar = null;
		}
	}

	@Override
	public boolean onInteract(PlayerInteractEvent event) {

		if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
				&& event.getItem() != null && event.getItem().getType() == Material.SHIELD
				&& event.getHand() == EquipmentSlot.HAND) {

			RPGItem rpgItem = Utils.getRPGItem(event.getItem());

			if (rpgItem != null && rpgItem instanceof RPGShield) {
				// Only main-hand right-clicks reach here, and vanilla shields are left alone.
				event.setUseItemInHand(Event.Result.DENY); //shield is rpg item, override off hand start blocking
			}
		}

		// Always returns true, whether or not the use was denied.
		return true;
	}
}
