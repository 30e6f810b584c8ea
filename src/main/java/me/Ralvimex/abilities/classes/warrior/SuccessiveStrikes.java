/*
 * Passive sword ability for the warrior class that overrides no method; it only sets its name,
 * short name, weapon type, class and description.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class SuccessiveStrikes extends Ability {

	public SuccessiveStrikes(Core plugin, Player player) {
		super(plugin, player);
		
		mName = "Successive Strikes";
		mShortName = "Succ Str.";
		mWeaponType = WeaponType.SWORD;
		mClass = ClassType.WARRIOR;
		mDescription = "Melee Attacks will reduce the cooldown of Multislash by half the attack speed of the weapon.";
	}
}
