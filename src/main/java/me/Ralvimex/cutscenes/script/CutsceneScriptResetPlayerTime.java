/*
 * Cutscene step that, when its JSON boolean is true, clears the player's custom client time. A
 * false value makes it do nothing and return null.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;

public class CutsceneScriptResetPlayerTime implements CutsceneScriptAction
{
	private final boolean mReset;

	public CutsceneScriptResetPlayerTime(JsonElement data)
	{
		mReset = data.getAsBoolean();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		if (mReset)
		{
			instance.getPlayer().resetPlayerTime();
			// The returned 15-tick wait holds the script briefly after the time change.
			return new CutsceneScriptWait(15).executeAction(instance);
		}
		return null;
	}
}
