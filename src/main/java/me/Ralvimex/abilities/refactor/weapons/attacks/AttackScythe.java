/*
 * Defines the scythe's passive attack-combo skill only through fields set in its constructor.
 * Combo behaviour is inherited from AttackStringSkill.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackStringSkill;
import me.Ralvimex.items.WeaponType;

public class AttackScythe extends AttackStringSkill {

    public AttackScythe(Core plugin) {
        super(plugin);

        mId = "Attack Combo: Inherent Reaper";
        mName = "Attack Combo: Inherent Reaper";
        mCooldown = 0;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 0;
        mPassive = true;
        mUpgradablePassive = true;
        // One Attack Damage multiplier with a 1.0 base, tagged Physical and Melee to match the
        // description.
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage",1.0,1,1,false,true)
                .setDamageAttackTypes(DamageType.PHYSICAL, AttackType.MELEE));
        // %d is a format placeholder and %% prints a literal percent sign.
        mDescription = "Consecutive swings with a Scythe performs an attack combo, each attack dealing %d%% Physical Melee Damage to the enemy you're looking at, and 80%% less damage to other enemies hit by the attack.";
    }

}
