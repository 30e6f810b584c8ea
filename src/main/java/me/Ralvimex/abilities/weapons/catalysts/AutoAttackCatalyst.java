/*
 * Turns main-hand swings, off-hand swings and right-clicks into catalyst basic attacks. Each
 * handler fetches the player's data and forwards to autoAttack. autoAttack checks the player's
 * state, the weapon type, the slot cooldown and a per-tick cast key, then fires a cancellable
 * AbilityCastEvent. If the event is not cancelled, it runs the slot's attack string and sets both
 * the item cooldown and the slot cooldown to the weapon's attack speed time. Right-click uses the
 * enhanced attack; with the dual-wield click option, a main-hand swing made while the main slot is
 * cooling down becomes an off-hand swing.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.events.AbilityCastEvent;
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
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoAttackCatalyst extends Ability {
	private BukkitRunnable mChargeAttackRunnable = null;
	private Location mChargeAttackLoc = null;

	public AutoAttackCatalyst(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Catalyst)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeaponType = WeaponType.CATALYST;
		mVisible = false;
		mDescription = "Catalyst Auto Attack";
	}

	/**
	 * damage is the multiplier handed to the attack string; enhanced selects enhancedAttack over
	 * attack.
	 */
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
		RPGWeapon weapon = slot.mWeapon;

		// Spectators, players with a non-null mBody and stunned players cannot attack.
		if(player.getGameMode() == GameMode.SPECTATOR || data.mBody != null || mPlugin.mStatusManager.isStunned(mPlayer))
			return;
		if(weapon == null) return;
		// Proceeds only when MetadataUtils.checkOnceThisTick with the PlayerCastMetakey key
		// returns true, on top of the catalyst type and cooldown checks.
		if(weapon.mWeapon == WeaponType.CATALYST && !slot.isOnCooldown() && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
			AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
			Bukkit.getPluginManager().callEvent(abilEvent);
			if(!abilEvent.isCancelled()) {
				AutoAttackString attackString = slot.getAttackString();
				if(attackString != null) {
					if(enhanced) {
						// A failed enhanced attack returns before the cooldowns are set, so it
						// costs no cooldown.
						if(!attackString.enhancedAttack(data, damage, weapon, slot.mOffhand)) {
							return;
						}
					}
					else {
						attackString.attack(data, damage, weapon, slot.mOffhand);
					}
					// Both the vanilla item cooldown and the slot cooldown get the same attack
					// speed time.
					player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
					data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
				}
				else {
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
			// Non-RPG or non-weapon items are ignored; every path returns true.
			if(rpgItem == null || !(rpgItem instanceof RPGWeapon)) {
				return true;
			}

			// Multiplier is 1 when single-wielding; when dual-wielding it is 0.55, or 0.65 with
			// the Ambidextrous ability.
			autoAttack(player, data, data.mOffHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1, false);
		}
		return true;
	}

	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if (!data.mCasting) {
			// An idle main hand attacks; otherwise the dual-wield click option may redirect the
			// swing to the off hand.
			if(!data.mMainHand.isOnCooldown()) {
				autoAttack(player, data, data.mMainHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1, false);
			}
			else if((Boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
				ItemStack offhand = player.getInventory().getItemInOffHand();
				if(!offhand.getType().isAir()
						&& !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
					RPGItem rpgItem = Utils.getRPGItem(offhand);
					// Off-hand redirection never happens while the main weapon is a bow.
					if(rpgItem != null && rpgItem instanceof RPGWeapon && (data.getMainWeapon() == null || data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
						PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
						Bukkit.getPluginManager().callEvent(ev);

						if(!ev.isCancelled()) {
							// Marks OffHandMetakey so another animation in the same tick does not
							// redirect again, then plays the off-hand swing and starts the
							// off-hand check.
							MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
							player.swingOffHand();
							data.startOffhandCheck();
						}
					}
				}
			}
		}

		return true;
	}

	@Override
	public boolean onInteract(PlayerInteractEvent event) {
		if(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.mMainHand.mWeapon;
			if (weapon == null) {
				return true;
			}
			ItemStack offhand = player.getInventory().getItemInOffHand();
			// Right-click is left alone when an off-hand weapon or a shield is present.
			if (Utils.getRPGItem(offhand) instanceof RPGWeapon || data.mShield.getShield() != null) {
				return true;
			}

			if(weapon.mWeapon == WeaponType.CATALYST && !data.mCasting && !data.mMainHand.isOnCooldown()) {
				// The right-click attack is the enhanced one, at full multiplier 1.
				autoAttack(player, data,  data.mMainHand, 1, true);
			}
		}
		return true;
	}
}
