/*
 * Script step that pauses the script for a time given in seconds. It returns a future that a
 * delayed scheduler task completes.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

import org.bukkit.Bukkit;

public class ActorScriptWait implements ActorScriptAction {
    private final int mWaitTime;

    public ActorScriptWait(final JsonElement value) {
        // Seconds become ticks at 20 per second and are truncated, so 1.5 gives 30 and 0.01 gives
        // 0.
        mWaitTime = (int) (20 * value.getAsDouble());
    }

    /**
     * Same conversion, for callers that already hold a number instead of JSON.
     */
    public ActorScriptWait(final double time) {
        mWaitTime = (int) (20 * time);
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
            future.complete(null);
        }, mWaitTime);
        return future;
    }
}
