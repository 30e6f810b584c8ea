/*
 * Parses a JSON array of camera points once at construction. Each time the step runs, it hands the
 * same points to the instance's pathCamera and returns null, so the script does not wait.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.camera.CutsceneCamera;

public class CutsceneScriptPathCamera implements CutsceneScriptAction
{
	private final List<CutsceneCamera.CameraPoint> mPoints = new ArrayList<>();

	public CutsceneScriptPathCamera(JsonElement value)
	{
		JsonArray array = value.getAsJsonArray();
		for (JsonElement element : array)
		{
			mPoints.add(new CutsceneCamera.CameraPoint(element));
		}
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		instance.pathCamera(mPoints);
		return null;
	}
}
