/*
 * Runs a named actor's own script as a script step, without making the cutscene wait on it.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.ActorScript;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

public class CutsceneScriptActor implements CutsceneScriptAction
{
	private final String       mActorVariable;
	private final ActorScript  mScript;

	public CutsceneScriptActor(JsonElement value)
	{
		JsonObject object = value.getAsJsonObject();
		mActorVariable = object.get("actor").getAsString();
		mScript = new ActorScript(object.getAsJsonArray("script"));
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		CutsceneActorInstance actor = instance.getActor(mActorVariable);
		// An unknown actor variable skips the step, and null is returned in both cases, so the
		// script goes on at once.
		if (actor != null)
		{
			CompletableFuture<Void> future = mScript.execute(actor, instance);
			// Runs after success or failure alike and detaches the script from the actor. Once the
			// actor has no scripts left running, it releases anything waiting on that actor.
			future.whenComplete((unused, ex) -> {
				actor.removeScript(mScript);
				if (actor.getRunningScriptCount() <= 0)
					actor.completeWaitFors();
			});
		}

		return null;
	}
}
