/*
 * Sets up the passive dagger attack combo: its name, zero cooldown and mana, and one physical
 * melee damage multiplier. All other behavior comes from AttackStringSkill.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackStringSkill;
import me.Ralvimex.items.WeaponType;

public class AttackDagger extends AttackStringSkill {

    public AttackDagger(Core plugin) {
        super(plugin);
        mId = "Attack Combo: Instinctual Gouging";
        mName = "Attack Combo: Instinctual Gouging";
        mCooldown = 0;
        mWeaponType = WeaponType.DAGGER;
        mMana = 0;
        mPassive = true;
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage", 1, 1D, 1, false, true)
                .setDamageAttackTypes(DamageType.PHYSICAL, AttackType.MELEE));
        // %d stands for the attack damage percentage, and %% prints a literal percent sign in the
        // format string.
        mDescription = "Consecutive swings with a Dagger performs an attack combo, each attack dealing %d%% Physical Melee Damage to the enemy you're looking at," +
                " and 80%% less damage to other enemies hit by the attack.";
    }
}
