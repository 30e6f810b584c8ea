/*
 * One script step; completing its future advances the manager.
 */
package me.Ralvimex.mobs.core.spell_managers.patterns;

import java.util.concurrent.CompletableFuture;

public interface SpellPatternScriptEntry {
    CompletableFuture<Void> execute(SpellPatternManager manager);
}
