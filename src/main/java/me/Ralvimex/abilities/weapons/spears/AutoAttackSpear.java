/*
 * Turns a player's swings and right-clicks into spear basic attacks. onAnimate and onSwingOffHand
 * route main-hand or off-hand swings, with reduced damage while dual wielding, and onInteract
 * triggers the enhanced attack. All three funnel into autoAttack, which checks state, fires a
 * cancellable AutoAttackStringEvent, runs the slot's attack string and then starts the cooldowns.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class AutoAttackSpear extends Ability {

	public AutoAttackSpear(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Spear)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeaponType = WeaponType.SPEAR;
		mVisible = false;
		mDescription = "Spear's Auto Attack";
	}
	
	/**
	 * Does nothing unless the player is not a spectator, has no mBody, is not stunned, and the
	 * slot holds a spear that is off cooldown and the cast metakey check passes.
	 */
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
		RPGWeapon weapon = slot.mWeapon;
		if (!(player.getGameMode() == GameMode.SPECTATOR) &&
				data.mBody == null &&
				!mPlugin.mStatusManager.isStunned(mPlayer) &&
				weapon != null
				) {
			if (weapon.mWeapon == WeaponType.SPEAR && 
					!slot.isOnCooldown() && 
					MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) 
			{
				
				AutoAttackStringEvent abilEvent = new AutoAttackStringEvent(mPlayer, weapon, slot, damage);
				Bukkit.getPluginManager().callEvent(abilEvent);
				if (abilEvent.isCancelled()) {
					return;
				}
				// Listeners may change the damage, so the event's value replaces the passed one.
				damage = abilEvent.getDamage();
				AutoAttackString attackString = slot.getAttackString();
				if (attackString != null) { // sanity check
					if (enhanced) {
						// A refused enhanced attack returns before any cooldown is set, so it
						// costs nothing.
						if (!attackString.enhancedAttack(data, damage, weapon, slot.mOffhand)) { // cancel or not
							return;
						}
					} else {
						attackString.attack(data, damage, weapon, slot.mOffhand);
					}
					// The vanilla cooldown on the weapon's material and the slot's own cooldown
					// get the same attack-speed time.
					player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
					data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
					
				} else {
					FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
				}
			}
		}
	}

	@Override
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (!data.mCasting) {
			ItemStack item = event.getItem();
			RPGItem rpgItem = Utils.getRPGItem(item);
			if (rpgItem != null && rpgItem instanceof RPGWeapon) {
				// Damage is 1.0 unless dual wielding, then 0.55, or 0.65 with Ambidextrous.
				// autoAttack checks the off-hand slot's weapon, not the event item.
				autoAttack(player, data, data.mOffHand, data.isDualWielding() ? 
						((data.mAbilities.getAbility("Ambidextrous") != null) ? (0.65) : (0.55)) : 1.0, false);
			}
		}
		return true;
	}
	
	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (!data.mCasting) {
			// A ready main hand takes the swing; the off hand is tried only while the main hand is
			// cooling down.
			if (!data.mMainHand.isOnCooldown()) {
				autoAttack(player, data, data.mMainHand, data.isDualWielding() ? 
						((data.mAbilities.getAbility("Ambidextrous") != null) ? (0.65) : (0.55)) : 1.0, false);
				
			} else {
				if ((boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
					ItemStack offhand = player.getInventory().getItemInOffHand();
					// Needs a non-air off-hand item and no off-hand swing already marked this tick
					// under the off-hand key.
					if (!offhand.getType().isAir() && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
						RPGItem rpgItem = Utils.getRPGItem(offhand);
						// A main-hand bow blocks this path; an empty main hand does not.
						if (rpgItem != null && rpgItem instanceof RPGWeapon &&
								(data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW))) {
							// A synthetic off-hand swing event lets listeners veto it; only if it
							// is not cancelled is the key marked, the animation played and the
							// off-hand check started.
							PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
							Bukkit.getPluginManager().callEvent(ev);
							if (!ev.isCancelled()) {
								MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
								player.swingOffHand();
								data.startOffhandCheck();
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onInteract(PlayerInteractEvent event) {
		if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.mMainHand.mWeapon;
			if (weapon == null) {
				return true;
			}
			ItemStack offhand = player.getInventory().getItemInOffHand();
			RPGItem rpgItem = Utils.getRPGItem(offhand);
			// Needs a spear in the main hand, no shield, and no weapon in the off hand; an empty
			// off hand passes because instanceof is false for null.
			if (!(rpgItem instanceof RPGWeapon) && 
					data.mShield.getShield() == null && weapon.mWeapon == WeaponType.SPEAR) {
				if (!data.mCasting && !data.mMainHand.isOnCooldown()) {
					// Full damage on the enhanced path, which the attack string may refuse.
					autoAttack(player, data, data.mMainHand, 1.0, true);
					
				}
			}
		}
		return true;
	}
}
