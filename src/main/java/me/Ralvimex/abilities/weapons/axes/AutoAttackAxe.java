/*
 * Drives axe basic attacks through three routes. A left-click animation runs the main-hand attack
 * string, an off-hand swing runs the off-hand one, and a right-click with a lone axe runs the
 * enhanced string. Every route ends in autoAttack, which checks player state and slot cooldown,
 * fires a cancellable AutoAttackStringEvent that may change the damage, then runs the string and
 * starts the weapon's attack-speed cooldown. If the main hand is still cooling down and the
 * dual-wield click option is on, a left click becomes an off-hand swing instead.
 */
package me.Ralvimex.abilities.weapons.axes;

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

public class AutoAttackAxe extends Ability {

	public AutoAttackAxe(Core plugin, Player player) {
		super(plugin, player);
		mId = "Auto Attack (Axe)";
		mName = mId;
		mShortName = mId;
		mCooldown = 0;
		mWeaponType = WeaponType.AXE;
		mVisible = false;
		this.mDescription = "Axe's Auto Attack";
	}

	/*
	 * Runs the slot's attack string (normal or enhanced)
	 * and puts the weapon slot on cooldown.
	 */
	private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
		RPGWeapon weapon = slot.mWeapon;
		// Spectators, players whose mBody is set, stunned players and empty slots never attack.
		if (player.getGameMode() == GameMode.SPECTATOR
				|| data.mBody != null
				|| mPlugin.mStatusManager.isStunned(mPlayer)
				|| weapon == null) {
			return;
		}
		// The metakey check comes last, so the tick is claimed only after the weapon type and slot
		// cooldown have already passed.
		if ((weapon.mWeapon == WeaponType.AXE
				
				&& !slot.isOnCooldown() &&
				// Stops this from firing twice
				MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey"))) {
			AutoAttackStringEvent abilEvent = new AutoAttackStringEvent(mPlayer, weapon, slot, damage);
			Bukkit.getPluginManager().callEvent(abilEvent);
			if (abilEvent.isCancelled())
				return;
			
			// Listeners may change the damage multiplier, so the event's value replaces the
			// argument.
			damage = abilEvent.getDamage();
			AutoAttackString attackString = slot.getAttackString();
			if(attackString != null) {
				if (enhanced) {
					// A failed enhanced attack returns before any cooldown is applied, so the slot
					// stays ready.
					if(!attackString.enhancedAttack(data, damage, weapon, slot.mOffhand)) {
						return;
					}
				} else {
					attackString.attack(data, damage, weapon, slot.mOffhand);
				}
				// Bukkit player cooldowns are per material, so this one applies to every item of
				// that material the player holds.
				player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
				data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
			} else {
				FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
			}
		}
	}
	
	@Override
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		if (!data.mCasting) {
			// The off-hand multiplier is 0.65 when dual-wielding with Ambidextrous, 0.55 when
			// dual-wielding without it, and 1.0 otherwise.
			autoAttack(player, data, data.mOffHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? .65 : .55 : 1.0, false);
		}
		
		return true;
	}
	
	@Override
	public boolean onAnimate(PlayerAnimationEvent event) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

		if (!data.mCasting) {
			// A ready main hand takes the swing; the off-hand redirect is only tried while the
			// main hand is cooling down.
			if (!data.mMainHand.isOnCooldown()) {
				autoAttack(player, data, data.mMainHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? .65 : .55 : 1.0, false);
			} else if ((boolean)data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
				ItemStack offhand = player.getInventory().getItemInOffHand();
				
				if (!offhand.getType().isAir() && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
					RPGItem rpgItem = Utils.getRPGItem(offhand);
					
					// Only RPG weapons in the off hand qualify, and never while the main weapon is
					// a bow; having no main weapon is allowed.
					if (rpgItem != null &&
							rpgItem instanceof RPGWeapon &&
							(data.getMainWeapon() == null ||
							 (data.getMainWeapon() != null &&
							  data.getMainWeapon().mWeapon != WeaponType.BOW))) {
						PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
						Bukkit.getPluginManager().callEvent(ev);
									
						// The metakey is marked only after listeners let the event through, so a
						// cancelled swing does not block a later one.
						if (!ev.isCancelled()) {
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

	//Performs the enhanced auto attack on right click
	@Override
	public boolean onInteract(PlayerInteractEvent event) {

		if ((event.getAction() == Action.RIGHT_CLICK_AIR
				|| event.getAction() == Action.RIGHT_CLICK_BLOCK)) {

			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.mMainHand.mWeapon;
			if(weapon == null)
				return true;
			ItemStack oh = player.getInventory().getItemInOffHand();

			// The enhanced attack needs a bare axe: nothing happens if there is an off-hand RPG
			// weapon or a shield, a non-axe main weapon, an active cast, or a main-hand cooldown.
			if ((Utils.getRPGItem(oh) instanceof RPGWeapon || (data.mShield.getShield() != null)) || weapon.mWeapon != WeaponType.AXE
					|| data.mCasting || data.mMainHand.isOnCooldown()) {
				return true;
			}

			// The enhanced attack uses the full 1.0 multiplier, because dual wielding was ruled
			// out above.
			autoAttack(player, data, data.mMainHand, 1.0, true);
		}

		return true;
	}

}
