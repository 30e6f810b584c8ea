/*
 * One swing of an attack string: attack is required, and weakAttack does nothing unless
 * overridden.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.core;

import me.Ralvimex.Core;

import org.bukkit.Color;
import org.bukkit.entity.LivingEntity;

public interface BasicAttack {
	void attack(Core plugin, LivingEntity entity, double damage, Color color);

	default void weakAttack(Core plugin, LivingEntity entity, double damage) {}
}
