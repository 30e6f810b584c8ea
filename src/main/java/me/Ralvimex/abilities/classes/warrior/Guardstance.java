/*
 * Passive warrior stance, unlocked for one point, that scales three event values: damage the
 * holder takes, damage they deal, and threat they generate. Each hook multiplies the event's
 * current value in place and returns true.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;

import org.bukkit.entity.Player;

public class Guardstance extends Ability {

	/**
	 * A plain multiplier on threat: a threat of 10 becomes 50.
	 */
	private static final double THREAT_GENERATION = 5;		
	
	public Guardstance(Core plugin, Player player) {
		super(plugin, player);
		
		mId = "Guard Stance";
		mName = "Guardian's Pact";
		mClass = ClassType.WARRIOR;
		mPointCost = 1;
		mUnlocked = false;
		mDescription = "Increases your Threat Generation by 500%. In addition, reduces all damage taken by 20%, but reduces your damage dealt by 12%.";
	}	

	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		/*
		 *  Reduces 20% of all damage taken
		 *  Upgrade level 2: 15%
		 */
		double reduction = mUpgradeLevel >= 2 ? 0.85 : 0.8;
		event.setDamage(event.getDamage() * reduction);
		return true;
	}
	
	@Override public boolean onAbilityDamage(AbilityDamageEvent event) {
		/*
		 *  Deals 12% less damage
		 *  Upgrade level 2: 10%
		 */
		double reduction = mUpgradeLevel >= 2 ? 0.9 : 0.88;
		event.setDamage(event.getDamage() * reduction);
		return true;
	}
	
	@Override public boolean onThreatGenerate(ThreatGeneratedEvent event) {
		// Applied to every threat event this ability receives, with no upgrade check.
		event.setThreat(event.getThreat() * THREAT_GENERATION);
		return true;
	}
}
