/*
 * Cutscene step that forces a song on the cutscene's player through that player's music data. The
 * JSON is either a bare song name, which keeps the default fade value of 3, or an object with
 * "music" and "fade_out_time" (seconds). The song is looked up by name only when the step runs.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.music.RPGSong;

@SuppressWarnings({"FieldCanBeLocal"})
public class CutsceneScriptPlayMusic implements CutsceneScriptAction
{
	private final String mMusic;
	private byte mFadeTick = 3;

	public CutsceneScriptPlayMusic(JsonElement data)
	{
		if (data.isJsonPrimitive())
		{
			mMusic = data.getAsString();
		}
		else
		{
			JsonObject object = data.getAsJsonObject();
			mMusic = object.get("music").getAsString();
			// Converts seconds to ticks (×20) and divides 100 by that result. For example, 2 s
			// gives 100/40 = 2.5, which truncates to 2. Any time above 5 s truncates to 0.
			mFadeTick = (byte)(100 / (object.get("fade_out_time").getAsDouble() * 20));
		}
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		RPGSong song = Core.getInstance().mMusicManager.getSong(mMusic);
		PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(instance.getPlayer().getUniqueId());

		// Raises the value to at least 1, so a value of 0 (or a negative one) from the constructor
		// still gives a usable fade step.
		data.mMusic.playForcedMusic(song, (byte)Math.max(mFadeTick, 1));

		return null;
	}
}
