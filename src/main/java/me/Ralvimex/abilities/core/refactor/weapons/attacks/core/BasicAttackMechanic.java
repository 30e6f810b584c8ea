/*
 * Contract for an attack step given ticks and damage.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.core;

public interface BasicAttackMechanic {
	
	boolean execute(int ticks, double damage);
	
}
