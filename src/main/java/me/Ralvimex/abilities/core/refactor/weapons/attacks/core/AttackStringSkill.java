/*
 * Fires a weapon's attack string when its owner attacks with the matching weapon type, choosing
 * the main-hand or off-hand string. autoAttack lets an EntityAttackStringEvent adjust or suppress
 * the hit, then starts the cooldown.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.core;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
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

public class AttackStringSkill extends Skill {
	
	public AttackStringSkill(Core plugin) {
		super(plugin);
		this.mAlwaysActive = true;
	}
	
	@Override
	public void onAttack(EntityAttackEvent event) {
		boolean offhand = event.isOffhand();
		AttackString attackString = offhand ? mData.getOffHandAttack() : mData.getMainHandAttack();
		
		if (attackString == null || attackString.getWeaponType() != mWeaponType) return;
		
		WeaponSlot weaponSlot = attackString.getWeaponSlot();
		if (weaponSlot != null && weaponSlot.isOnCooldown()) {
			// While the slot is cooling down and the dual-wield click option is on, a main-hand
			// click calls PlayerData.attack(true, false) instead.
			if (mData instanceof PlayerData && (boolean) ((PlayerData) mData).mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && !offhand) {
				((PlayerData) mData).attack(true, false);
			}
		} else {
			autoAttack(attackString, offhand, event.isEnhanced());
		}
	}
	
	private void autoAttack(AttackString attackString, boolean offhand, boolean enhanced) {
		// An enhanced attack needs a defined enhanced attack and a frame above zero; otherwise
		// nothing happens, not even a cooldown.
		if (enhanced && (attackString.getEnhancedAttack() == null || attackString.getFrame() <= 0)) return;
		
		WeaponSlot weaponSlot = attackString.getWeaponSlot();
		AttackParameters parameters = attackString.getAttackParameters();
		// ATTACK_SPEED is a percent bonus: a speed of 1.2 with a stat of 25 gives 1.5 before
		// conversion to ticks.
		int time = RPGWeapon.getAttackSpeedTime(parameters.getAttackSpeed() * (1.0 + mData.getStat(Stat.ATTACK_SPEED) / 100.0));
		
		EntityAttackStringEvent event = new EntityAttackStringEvent(mEntity, attackString, offhand, enhanced, mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), 0));
		Bukkit.getPluginManager().callEvent(event);
		if (!event.doesNoAttack()) {
			// Full damage only on the main hand without dual wielding; otherwise 55%, so 20
			// becomes 11.
			double damage = event.getDamage() * (!mData.isDualWielding() && !offhand  ? 1 : 0.55);
			Color colorForAttack = event.getColorForNextAttack();
			if (!enhanced) {
				attackString.attack(time, damage, colorForAttack);
			} else {if (attackString.getEnhancedAttack() == null || attackString.getFrame() <= 0) return;
				//Only attack if the enhanced attack is defined and their weapon supports an enhanced attack
				attackString.enhancedAttack(damage, colorForAttack);
			}
		}
		
		// The cooldown is set on the item and the slot even if the event suppressed the attack.
		RPGWeapon weapon = parameters.getWeapon();
		if (weapon != null && mEntity instanceof Player) {
			Player player = (Player) mEntity;
			player.setCooldown(weapon.mMaterial, time);
		}
		
		if (weaponSlot != null) {
			weaponSlot.setCooldown(time);
		}
	}
	
}
