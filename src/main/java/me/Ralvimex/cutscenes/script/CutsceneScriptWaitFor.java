/*
 * Cutscene step that blocks on an actor, named by its variable, until that actor's running scripts
 * finish, using a future the actor is given to complete.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class CutsceneScriptWaitFor implements CutsceneScriptAction
{
	private final String mActorVariable;

	public CutsceneScriptWaitFor(JsonElement data)
	{
		mActorVariable = data.getAsString();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		CutsceneActorInstance actor = instance.getActor(mActorVariable);
		if (actor != null)
		{
			// A missing actor, or one with no running scripts, gives null, so nothing waits on an
			// actor that would never complete the future.
			if (actor.getRunningScriptCount() > 0)
			{
				CompletableFuture<Void> future = new CompletableFuture<>();
				actor.addWaitForFuture(future);
				return future;
			}
		}
		return null;
	}
}
