/*
 * Script step that swings a spawned living actor's main hand, then can hold the script for a given
 * number of seconds.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;

public class ActorScriptSwingMainhand implements ActorScriptAction {
    private final int mSwingWait;

    public ActorScriptSwingMainhand(final JsonElement value) {
        // Seconds become ticks at 20 per second and are truncated, so 0.5 gives 10 and 0.04 gives
        // 0.
        mSwingWait = (int) (20 * value.getAsDouble());
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // If the actor is not spawned or not living, nothing swings and no wait happens.
        if (!actor.isSpawned() || !(actor.getEntity() instanceof LivingEntity)) return null;

        ((LivingEntity) actor.getEntity()).swingMainHand();

        // A wait of zero ticks or less returns null. Otherwise a future is returned, completed by
        // a task scheduled that many ticks later.
        if (mSwingWait > 0) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> future.complete(null), mSwingWait);
            return future;
        }

        return null;
    }
}
