/*
 * Script step that points an actor's focus at another actor, named by the focused_actor key. The
 * name is resolved against the running cutscene each time the step executes.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class ActorScriptFocus implements ActorScriptAction {
    private final String mActorFocusVariable;

    public ActorScriptFocus(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();
        mActorFocusVariable = object.get("focused_actor").getAsString();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        CutsceneActorInstance target = cutscene.getActor(mActorFocusVariable);

        // An unknown name passes null to focus instead of failing. For a found actor, its entity
        // is read at execution time.
        if (target != null) {
            actor.focus(target.getEntity());
        } else {
            actor.focus(null);
        }

        return null;
    }
}
