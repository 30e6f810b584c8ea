/*
 * Declares a one-point rogue passive, with only its identity, cost and description set; it
 * overrides no method of Ability here.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

public class Ambidextrous extends Ability
{
	public Ambidextrous(Core plugin, Player player)
	{
		super(plugin, player);
		
		mId = "Ambidextrous";
		mName = "Ambidextrous";
		mClass = ClassType.ROGUE;
		mPointCost = 1;
		
		mDescription = "Increases your base melee damage with dual-wielding weapons by 10%.";
	}
}
