/*
 * Sets up the sword's passive attack-combo skill. It needs no mana and has no cooldown, is tied to
 * WeaponType.SWORD, and carries one "Attack Damage" multiplier tagged as physical melee.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;

public class AttackSword extends me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackStringSkill {
    public AttackSword(Core plugin) {
        super(plugin);
        mId = "Attack Combo: Innate Bladework";
        mName = "Attack Combo: Innate Bladework";
        mCooldown = 0;
        mWeaponType = WeaponType.SWORD;
        mMana = 0;
        mPassive = true;

        mSkillMultipliers.add(
                new SkillMultiplier("Attack Damage", 1.0, 1.0, 1, false, true)
                        .setDamageAttackTypes(DamageType.PHYSICAL, AttackType.MELEE)
        );

        // %d is a format placeholder and %% a literal percent sign, in String.format style.
        mDescription = "Consecutive swings with a Sword performs an attack combo, each attack dealing %d%% Physical Melee Damage to the enemy you're looking at, and 80%% less damage to other enemies hit by the attack.";
    }
}
