package me.Ralvimex.abilities.refactor.weapons.attacks.core;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Player;

/**
 * Always-active skill that turns an attack event into the next hit of the hand's attack string,
 * then sets the weapon and slot cooldowns.
 */
public class AttackStringSkill extends Skill {

	public AttackStringSkill(Core plugin) {
		super(plugin);
		mAlwaysActive = true;
	}

	@Override
	public void onAttack(EntityAttackEvent event) {
		boolean offhand = event.isOffhand();
		// The event's hand picks which string runs, so main hand and off hand keep separate
		// strings and slots.
		AttackString attackString = offhand ? mData.getOffHandAttack() : mData.getMainHandAttack();

		//If player doesn't have an attack associated with this skill in a slot, don't do anything.
		if (attackString != null && attackString.getWeaponType() == mWeaponType) {
			WeaponSlot weaponSlot = attackString.getWeaponSlot();

			//If the slot is still on cooldown, don't attack with it again.
			if (!(weaponSlot != null && weaponSlot.isOnCooldown())) {
				autoAttack(attackString, offhand, event.isEnhanced());
			} else if (mData instanceof PlayerData pData) {
				// With the dual wield click option, a main-hand click while the main slot cools
				// down is passed to the off hand instead.
				if ((Boolean) pData.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
					if (!offhand) {
						pData.attack(true, false);
					}
				}
			}
		}
	}

	/**
	 * Runs one hit of the string. Cooldowns are reset even when a listener cancels the hit, so a
	 * cancelled swing still costs its time.
	 */
	private void autoAttack(AttackString attackString, boolean offhand, boolean enhanced) {
		//If this attack is enhanced in some way, but these attacks are either not defined or can't hit
		if (enhanced && (attackString.getEnhancedAttack() == null || attackString.getFrame() <= 0)) return;

		WeaponSlot weaponSlot = attackString.getWeaponSlot();
		AttackParameters parameters = attackString.getAttackParameters();
		//Calculate total attack speed, in server ticks, then apply cooldowns.
		int time = RPGWeapon.getAttackSpeedTime(parameters.getAttackSpeed() * (1 + (mData.getStat(Stat.ATTACK_SPEED) / 100d)));

		//Call skill event
		EntityAttackStringEvent event =
			new EntityAttackStringEvent(mEntity, attackString, offhand, enhanced, getSkillMultiplier(mSkillMultipliers.get(0)));
		Bukkit.getPluginManager().callEvent(event);

		if (!event.doesNoAttack()) {
			// Both hands hit for 55% while dual wielding, and the off hand always does, e.g. 20
			// becomes 11.
			double damage = event.getDamage() * (mData.isDualWielding() || offhand ? 0.55 : 1d);
			Color colorForAttack = event.getColorForNextAttack();
			if (!enhanced) {
				//Perform the regular attack
				attackString.attack(time, damage, colorForAttack);
			} else {
				//If this attack is enhanced in some way, but these attacks are either not defined or can't hit
				if (attackString.getEnhancedAttack() == null || attackString.getFrame() <= 0) return;

				//Perform the enhanced attack
				attackString.enhancedAttack(damage, colorForAttack);
			}
		}

		//Reset the cooldown on the weapon itself and then the weapon slot
		RPGWeapon weapon = parameters.getWeapon();
		// The item cooldown shows only for players; other entities rely on the slot cooldown
		// alone.
		if (weapon != null && mEntity instanceof Player player) {
			player.setCooldown(weapon.mMaterial, time);
		}

		if (weaponSlot != null) {
			weaponSlot.setCooldown(time);
		}

	}

}
