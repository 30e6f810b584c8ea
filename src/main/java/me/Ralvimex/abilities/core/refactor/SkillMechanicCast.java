/*
 * Declares one operation, execute, which performs a cast step and reports its outcome as a
 * boolean.
 */
package me.Ralvimex.abilities.core.refactor;

public interface SkillMechanicCast {

    boolean execute();
}
