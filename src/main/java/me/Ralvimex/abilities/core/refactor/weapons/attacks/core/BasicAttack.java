/*
 * Contract for a basic attack; by default a weak attack does nothing.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.core;

import me.Ralvimex.Core;

import org.bukkit.Color;
import org.bukkit.entity.LivingEntity;

public interface BasicAttack {
	
	void attack(Core plugin, LivingEntity entity, double damage, Color color);
	
	default void weakAttack(Core plugin, LivingEntity entity, double damage) { }
	
}
