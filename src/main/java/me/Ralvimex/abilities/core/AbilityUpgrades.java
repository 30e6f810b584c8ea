/*
 * Collects the upgrades of one ability in the order they are added.
 */
package me.Ralvimex.abilities.core;

import java.util.ArrayList;
import java.util.List;

public class AbilityUpgrades {
	
	public final Ability mAbility;
	
	private final List<AbilityUpgrade> mUpgrades = new ArrayList<AbilityUpgrade>();
	
	public AbilityUpgrades(Ability ability) {
		mAbility = ability;
	}
	
	public List<AbilityUpgrade> getUpgrades() {
		// Returns a copy, so callers cannot add or remove upgrades through it, though the
		// AbilityUpgrade objects themselves are shared.
		return new ArrayList<AbilityUpgrade>(mUpgrades);
	}
	
	public void addUpgrade(String description, int points) {
		mUpgrades.add(new AbilityUpgrade("Upgrade", description, points));
	}
	
	public void addUpgrade(AbilityUpgrade upgrade) {
		mUpgrades.add(upgrade);
	}
	
}
