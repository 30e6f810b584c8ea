/*
 * Script step that casts one spell, looked up by class when one is given and otherwise by id,
 * which is the form the JSON constructor uses. A successful cast records the spell as last cast
 * and returns a future completed after the spell's channel time. A spell that cannot run yet
 * returns null, so the manager retries it, while a spell that is not found is skipped after one
 * tick.
 */
package me.Ralvimex.mobs.core.spell_managers.patterns;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.spells.Spell;

import org.bukkit.Bukkit;

public class SpellPatternScriptUseSpell implements SpellPatternScriptEntry {
    private Class<?> mSpellClass;
    private String mSpellId;

    public SpellPatternScriptUseSpell(Class<?> spellClass) {
        mSpellClass = spellClass;
    }

    public SpellPatternScriptUseSpell(String spellId) {
        mSpellId = spellId;
    }

    public SpellPatternScriptUseSpell(JsonElement element) {
        mSpellId = element.getAsString();
    }

    @Override
    public CompletableFuture<Void> execute(SpellPatternManager manager) {
        Spell spell = null;

        // Try to get spell by class, otherwise by id
        if (mSpellClass != null) {
            spell = manager.getSpell(mSpellClass);
        } else if (mSpellId != null) {
            spell = manager.getSpell(mSpellId);
        }

        // Check to see if spell was found and if it is ready
        if (spell != null) {
            if (spell.canRun()) {
                spell.run();

                CompletableFuture<Void> future = new CompletableFuture<>();

                // A channel time of 40 holds the script for 40 ticks; a channel time of 0 or less
                // still waits one tick, so the next step runs on a later tick.
                if (spell.getChannelTime() > 0) {
                    manager.addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> future.complete(null), spell.getChannelTime()));
                } else {
                    manager.addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> future.complete(null), 1));
                }

                manager.setLastCastedSpell(spell);

                return future;
            } else {
                return null;
            }
        } else {
            CompletableFuture<Void> future = new CompletableFuture<>();
            manager.addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> future.complete(null), 1));
            return future;
        }
    }
}
