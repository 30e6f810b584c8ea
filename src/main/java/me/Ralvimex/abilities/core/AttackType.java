/*
 * Tags an attack as MELEE, SKILL or NONE.
 */
package me.Ralvimex.abilities.core;

public enum AttackType {

	MELEE, SKILL, NONE

}
