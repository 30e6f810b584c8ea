/*
 * Sets up a dagger skill's name, level, mana cost of 8, cooldown of 8 * 20 = 160, two charges that
 * start full, and two damage multipliers.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;

public class GhostShiv extends Skill {

	public GhostShiv(Core plugin) {
		super(plugin);
		mId = "Ghost Shiv";
		mName = "Ghost Shiv";
		mShortName = "GhSh";

		mCooldown = 8 * 20;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		// Charges start at the maximum, so both uses are ready at once.
		mMaxCharges = 2;
		mCharges = mMaxCharges;
		mLevel = 6;
		mDescription = "Throws a Ghost Dagger forward which passes through enemies, dealing %d%% Physical Damage. Upon landing, a whirlwind of slices erupts from the Dagger, dealing %d%% to enemies within 3 blocks of it.";

		mSkillMultipliers.add(new SkillMultiplier("Blink Path Damage", 0.5, 2.0));
		mSkillMultipliers.add(new SkillMultiplier("Tear Slash Damage", 0.7, 2.0));
	}

	@Override
	protected void onSuccessfulCast() {
	}
}
