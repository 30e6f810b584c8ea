/*
 * Three kinds of hit effect: healing, physical or magical.
 */
package me.Ralvimex.abilities.core;

public enum DamageType {
	HEALING, PHYSICAL, MAGICAL
}
