/*
 * One hit-resolution step: takes a combo index and damage, returns a boolean.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

public interface BasicAttackMechanic {
    public boolean execute(int attackIndex, double damage);
}
