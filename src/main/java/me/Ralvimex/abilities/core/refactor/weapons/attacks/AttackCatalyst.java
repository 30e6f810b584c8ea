/*
 * Sets up the passive catalyst attack combo: its name, zero cooldown and mana, and one melee
 * damage multiplier. Unlike the physical combos, both its damage type and its skill role are
 * magical. All other behavior comes from AttackStringSkill.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackStringSkill;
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
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage", 1, 1D, 1, false, true)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.MELEE));
        mRole = SkillRole.MAGICAL;
        // %d stands for the attack damage percentage, and %% prints a literal percent sign in the
        // format string.
        mDescription = "Consecutive shots from a Catalyst performs an attack combo, each attack dealing %d%% Magical Melee Damage to the enemy hit." +
                " If the attack has piercing or splash effects, it will deal 80%% less damage to other enemies hit by the attack.";
    }
}
