/*
 * One step of an actor's cutscene script. Executing it may return a future that completes when the
 * step has finished.
 */
package me.Ralvimex.cutscenes.actors.script;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public interface ActorScriptAction {
    CompletableFuture<Void> executeAction(final CutsceneActorInstance actor, final CutsceneInstance cutscene);
}
