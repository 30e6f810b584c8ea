/*
 * Cutscene step that pins the player's client time to the integer from the JSON. Passing false as
 * the second argument makes the time fixed instead of relative to the world clock.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;

public class CutsceneScriptSetPlayerTime implements CutsceneScriptAction
{
	private final int mTime;

	public CutsceneScriptSetPlayerTime(JsonElement data)
	{
		mTime = data.getAsInt();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		instance.getPlayer().setPlayerTime(mTime, false);
		// The step then waits 15 ticks before it finishes.
		return new CutsceneScriptWait(15).executeAction(instance);
	}
}
