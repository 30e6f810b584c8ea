/*
 * Mechanic called with a swing index and damage, returning a boolean result.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks.core;

public interface BasicAttackMechanic {
	boolean execute(int attackIndex, double damage);
}
