package me.Ralvimex.mobs.core.spell_managers.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.mobs.core.spell_managers.SpellManager;
import me.Ralvimex.mobs.spells.Spell;

/**
 * Casts a random spell that can run each time its ability group asks for one. A priority spell that
 * can run goes first; otherwise the draw is among the others that can run.
 */
public class SpellRandomManager implements SpellManager {
    private static final Random RANDOM = new Random();
    /** Ticks to wait when no spell can run, before asking again. */
    private static final int RETRY_TICKS = 20;

    private final List<Spell> mSpells = new ArrayList<>();
    private Spell mLastCasted = null;

    public SpellRandomManager(List<Spell> spells) {
        mSpells.addAll(spells);
    }

    /**
     * Casts one spell; returns the ticks to wait before the next (its cooldown plus its channel).
     */
    public int castNextSpell() {
        List<Spell> priority = new ArrayList<>();
        List<Spell> others = new ArrayList<>();
        for (Spell spell : mSpells) {
            if (!spell.canRun()) {
                continue;
            }
            if (spell.priority()) {
                priority.add(spell);
            } else if (!spell.onlyPriority()) {
                others.add(spell);
            }
        }
        // When any priority spell can run, only priority spells are drawn. A spell marked
        // onlyPriority but not priority never joins either pool.
        List<Spell> pool = priority.isEmpty() ? others : priority;
        if (pool.isEmpty()) {
            return RETRY_TICKS;
        }
        Spell spell = pool.get(RANDOM.nextInt(pool.size()));
        spell.run();
        mLastCasted = spell;
        // A negative channel time adds nothing. A cooldown of 100 with a channel of 40 waits 140
        // ticks.
        return spell.cooldownTicks() + Math.max(0, spell.getChannelTime());
    }

    @Override
    public Spell getLastCastedSpell() {
        return mLastCasted;
    }

    @Override
    public Spell popLastCastedSpell() {
        Spell lastCasted = mLastCasted;
        mLastCasted = null;
        return lastCasted;
    }

    @Override
    public List<Spell> getSpells() {
        // Returns a copy, so callers cannot change the spell list.
        return new ArrayList<>(mSpells);
    }

    @Override
    public int forceCastSpell(Class<?> spellClass) {
        // The last cast is cancelled even when no spell of the class can run.
        if (mLastCasted != null) {
            mLastCasted.cancel();
            mLastCasted = null;
        }
        for (Spell spell : mSpells) {
            // Only the exact class matches, not a subclass; the first runnable match in list order
            // is cast.
            if (spell.getClass().equals(spellClass) && spell.canRun()) {
                spell.run();
                mLastCasted = spell;
                // Unlike castNextSpell, the channel time is not added.
                return spell.cooldownTicks();
            }
        }
        return RETRY_TICKS;
    }

    @Override
    public void cancelAll() {
        for (Spell spell : mSpells) {
            spell.cancel();
        }
    }

    @Override
    public void destroy() {
        cancelAll();
        mSpells.clear();
    }

    @Override
    public void engage() {
    }

    @Override
    public void reset() {
        mLastCasted = null;
    }
}
