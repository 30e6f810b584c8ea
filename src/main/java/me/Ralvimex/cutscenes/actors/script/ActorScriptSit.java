/*
 * Script step that makes the actor sit and finishes at once. The JSON value is a bare boolean
 * passed on as the silent flag.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class ActorScriptSit implements ActorScriptAction {
    private final boolean mSilent;

    public ActorScriptSit(final JsonElement value) {
        mSilent = value.getAsBoolean();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        actor.sit(mSilent);
        return null;
    }
}
