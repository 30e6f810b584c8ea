/*
 * Declares a passive Ranger ability named Focused Shots that sets only its id, names, class and
 * description, and overrides no cast or event hooks.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

public class ChargedArrow extends Ability {
	
	public ChargedArrow(Core plugin, Player player) {
		super(plugin, player);
		mId = "Focused Shots";
		mName = "Focused Shots";
		mShortName = mName;
		mClass = ClassType.RANGER;
		mDescription = "Bow Arrows shot at maximum drawback will deal 175% physical damage, and have slightly extra velocity.";
	}
}
