/*
 * Passive Ranger ability whose getBonuses turns a projectile's travel distance into two bonus
 * values that scale with upgrade level.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;

import org.bukkit.entity.Player;

public class Marksmanship extends Ability {
	
	public Marksmanship(Core plugin, Player player) {
		super(plugin, player);
		mId = "Marksmanship";
		mName = mId;
		mClass = ClassType.RANGER;
		mDescription = "Your ranged basic attack projectiles deal 1% bonus damage for every 1 block moved.";
	}
	
	/**
	 * Both values grow linearly with distance. At 20 blocks, level 0 gives {20, 0}, level 1 gives
	 * {30, 0}, and level 2 or more gives {30, 0.02}.
	 */
	public double[] getBonuses(double distance) {
		double[] bonuses = new double[2];
		bonuses[0] = (mUpgradeLevel >= 1 ? 1.5 : 1d) * distance;
		bonuses[1] = (mUpgradeLevel >= 2 ? 0.001 : 0d) * distance;
		return bonuses;
	}
}
