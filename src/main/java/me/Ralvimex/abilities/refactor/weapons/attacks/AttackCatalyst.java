/*
 * Defines the catalyst's passive attack-combo skill through constructor fields alone. Unlike the
 * physical weapons, it deals Magical damage and takes the MAGICAL role.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackStringSkill;
import me.Ralvimex.items.WeaponType;

public class AttackCatalyst extends AttackStringSkill {

    public AttackCatalyst(Core plugin) {
        super(plugin);

        mId = "Attack Combo: Catalyst Intuition";
        mName = "Attack Combo: Catalyst Intuition";
        mCooldown = 0;
        mWeaponType = WeaponType.CATALYST;
        mMana = 0;
        mPassive = true;
        mUpgradablePassive = true;
        // The single multiplier is typed Magical Melee, not Physical, matching the description
        // text.
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage",1.0,1,1,false,true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.MELEE));
        // Sets the skill's role to MAGICAL.
        mRole = SkillRole.MAGICAL;
        mDescription = "Consecutive shots from a Catalyst performs an attack combo, each attack dealing %d%% Magical Melee Damage to the enemy hit. If the attack has piercing or splash effects, it will deal 80%% less damage to other enemies hit by the attack.";
    }

}
