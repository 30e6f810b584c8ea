/*
 * Script step that releases the actor's look lock at once and returns null, since there is nothing
 * to wait for.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class ActorScriptCancelLook implements ActorScriptAction {
    /**
     * The JSON value is ignored because this step takes no settings.
     */
    public ActorScriptCancelLook(final JsonElement value) {

    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        actor.cancelLookLock();
        return null;
    }
}
