/*
 * Declares one operation, execute(), which returns a boolean.
 */
package me.Ralvimex.abilities.refactor;

public interface SkillMechanicCast
{
	boolean execute();
}
