/*
 * Declares an enum type with no constants.
 */
package me.Ralvimex.abilities.core;

public enum BasicAttackString {
	;
}
