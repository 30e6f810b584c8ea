/*
 * Contract for deciding when a boss's spells run, tracking the last cast, and starting or stopping
 * casting.
 */
package me.Ralvimex.mobs.core.spell_managers;

import java.util.List;

import me.Ralvimex.mobs.spells.Spell;

public interface SpellManager {
    Spell getLastCastedSpell();

    Spell popLastCastedSpell();

    List<Spell> getSpells();

    int forceCastSpell(Class<?> spell);

    void cancelAll();

    void destroy();

    void engage();

    void reset();
}
