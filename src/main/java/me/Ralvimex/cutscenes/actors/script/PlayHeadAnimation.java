/*
 * Script step that plays a named head animation on the actor and finishes at once.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.ActorHeadAnimation;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class PlayHeadAnimation implements ActorScriptAction {
    private final String mAnimationId;

    public PlayHeadAnimation(final JsonElement value) {
        mAnimationId = value.getAsString();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // The id is resolved through the cutscene manager on every execution, not in the
        // constructor. So the animation registered at play time is used, passed on exactly as the
        // lookup returns it.
        ActorHeadAnimation animation = Core.getInstance().mCutsceneManager.getHeadAnimation(mAnimationId);
        actor.playHeadAnimation(animation);
        return null;
    }
}
