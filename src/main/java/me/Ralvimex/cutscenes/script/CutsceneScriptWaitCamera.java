/*
 * Cutscene step that, when its JSON boolean is true, hands a new future to the cutscene's camera
 * and returns it. When that future completes is up to the camera.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.camera.CutsceneCamera;

public class CutsceneScriptWaitCamera implements CutsceneScriptAction
{
	private final boolean mWait;

	public CutsceneScriptWaitCamera(JsonElement data)
	{
		mWait = data.getAsBoolean();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		CutsceneCamera camera = instance.getCamera();
		// If the flag is false or the cutscene has no camera, it returns null and nothing is
		// registered.
		if (mWait && camera != null)
		{
			CompletableFuture<Void> future = new CompletableFuture<>();
			camera.addWait(future);
			return future;
		}
		return null;
	}
}
