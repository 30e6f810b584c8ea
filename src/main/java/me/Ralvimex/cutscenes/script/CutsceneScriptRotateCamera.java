/*
 * Cutscene step that applies a named custom camera rotation, looked up in the cutscene manager by
 * the string id from the JSON. The lookup happens each time the step runs, so rotations registered
 * after parsing still resolve.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.camera.CameraCustomRotation;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class CutsceneScriptRotateCamera implements CutsceneScriptAction
{
	private final String mId;

	public CutsceneScriptRotateCamera(JsonElement data)
	{
		mId = data.getAsString();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		CameraCustomRotation rotation = Core.getInstance().mCutsceneManager.getCameraRotation(mId);
		// An unknown id does not fail the cutscene: the player gets a red warning naming the id,
		// and the camera is left as it was.
		if (rotation != null)
			instance.rotateCamera(rotation);
		else
			FormattedMessage.sendMessage(instance.getPlayer(), MessageFormat.WARNING, ChatColor.RED + "Custom Rotation " + mId + " not found for Camera. Please report this.");
		return null;
	}
}
