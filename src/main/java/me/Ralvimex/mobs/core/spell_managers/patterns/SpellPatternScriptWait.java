/*
 * Script step that holds the pattern for a set number of seconds before the next step.
 */
package me.Ralvimex.mobs.core.spell_managers.patterns;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;

public class SpellPatternScriptWait implements SpellPatternScriptEntry {
    private final double mSeconds;

    public SpellPatternScriptWait(JsonElement element) {
        mSeconds = element.getAsDouble();
    }

    public SpellPatternScriptWait(double seconds) {
        mSeconds = seconds;
    }

    @Override
    public CompletableFuture<Void> execute(SpellPatternManager manager) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Seconds become ticks at 20 per second, truncated toward zero: 1.5 gives 30 ticks, and
        // 0.04 gives 0.
        manager.addTask(Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> future.complete(null), (int) (mSeconds * 20)));
        return future;
    }
}
