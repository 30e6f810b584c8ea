/*
 * Runs a weapon's attack string when its owner attacks. onAttack picks the main-hand or off-hand
 * string and drops the event when the weapon type differs or the slot is still cooling down.
 * Otherwise autoAttack works out swing time and damage and fires a normal or an enhanced attack.
 * It then starts both the item cooldown and the slot cooldown, and the slot cooldown is the gate
 * onAttack checks on the next event.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.entity.Player;

public class AttackStringSkill extends Skill {
    public AttackStringSkill(Core plugin) {
        super(plugin);
    }

    @Override
    public void onAttack(EntityAttackEvent event) {
        boolean dual = event.isOffhand();
        // The event's off-hand flag decides which hand's string is used, and the same flag later
        // picks the damage penalty.
        AttackString attackString = dual ? mData.getOffHandAttack() : mData.getMainHandAttack();
        // A missing string or one built for another weapon type means this skill does nothing for
        // this event.
        if (attackString == null || attackString.getWeaponType() != mWeaponType) {
            return;
        }

        WeaponSlot weaponSlot = attackString.getWeaponSlot();
        // The slot cooldown is set at the end of autoAttack, so this rejects clicks that arrive
        // before the last swing's time has passed.
        if (weaponSlot != null && weaponSlot.isOnCooldown()) {
            // For players who enable the DUAL_WIELD_CLICK option, a click during cooldown is
            // passed to PlayerData.attack(true, false) instead of being dropped; either way no
            // swing from this string happens.
            if (mData instanceof PlayerData && (boolean)((PlayerData)mData).mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
                ((PlayerData)mData).attack(true, false);
            }
            return;
        }
        autoAttack(attackString, dual, event.isEnhanced());
    }

    private void autoAttack(AttackString attackString, boolean dual, boolean enhanced) {
        WeaponSlot weaponSlot = attackString.getWeaponSlot();
        AttackParameters parameters = attackString.getAttackParameters();

        // Attack speed is scaled by the ATTACK_SPEED stat as a percentage before being turned into
        // a time, e.g. speed 1.6 with stat 25 gives 1.6 * 1.25 = 2.0.
        int time = RPGWeapon.getAttackSpeedTime(parameters.getAttackSpeed() * (1.0 + mData.getStat(Stat.ATTACK_SPEED) / 100.0));
        // Reads the first skill multiplier, so the skill needs at least one. Damage is cut to 55%
        // when dual wielding or swinging the off hand, e.g. potency-derived 100 becomes 55.
        double damage = mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), 0) * ((!mData.isDualWielding() && !dual) ? 1.0 : 0.55);

        if (!enhanced) {
            attackString.attack(time, damage);
        } else {
            // With no enhanced attack defined it returns before any cooldown is set, so an
            // enhanced request costs nothing here.
            if (attackString.getEnhancedAttack() == null) {
                return;
            }
            attackString.enhancedAttack(damage);
        }


        RPGWeapon weapon = parameters.getWeapon();
        // The vanilla item cooldown is keyed by material, so it covers every item of that
        // material, not just this weapon.
        if (weapon != null && mEntity instanceof Player) {
            ((Player)mEntity).setCooldown(weapon.mMaterial, time);
        }

        if (weaponSlot != null) {
            weaponSlot.setCooldown(time);
        }
    }
}
