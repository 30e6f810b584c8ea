/*
 * Contract for a boss phase transition tied to a health percentage.
 */
package me.Ralvimex.mobs.core;

import me.Ralvimex.mobs.bosses.BossAbilityGroup;

public interface PhaseChange {
    void changePhase(BossAbilityGroup boss);

    int getHealthPercentage();
}
