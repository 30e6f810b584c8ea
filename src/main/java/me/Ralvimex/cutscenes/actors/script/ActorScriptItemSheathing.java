/*
 * Script step that passes two booleans, sheathe and silent, to the actor's sheathe call and
 * finishes at once.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class ActorScriptItemSheathing implements ActorScriptAction {
    private final boolean mSheathed;
    private final boolean mSilent;

    public ActorScriptItemSheathing(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();
        // Both keys are read with no defaults, so a JSON object missing either one cannot build
        // this step.
        mSheathed = object.get("sheathe").getAsBoolean();
        mSilent = object.get("silent").getAsBoolean();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        actor.sheathe(mSheathed, mSilent);
        return null;
    }
}
