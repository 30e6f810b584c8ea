/*
 * Fades a one-character subtitle in the "black_screen" font, white or black, onto the player's
 * view over the given seconds and keeps it there. The script does not wait for it.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

public class CutsceneScriptFadeOut implements CutsceneScriptAction
{
	private final double mTime;
	private final boolean mWhite;
    
	public CutsceneScriptFadeOut(JsonElement element)
	{
		JsonObject object = element.getAsJsonObject();
		mTime = object.get("time").getAsDouble();
		mWhite = object.get("white").getAsBoolean();
	}

	public CutsceneScriptFadeOut(double time, boolean white)
	{
		mTime = time;
		mWhite = white;
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		Player player = instance.getPlayer();
		// Fade-in is mTime in milliseconds (0.5 gives 500 ms), stay is 1000 seconds and fade-out
		// is 0. The overlay holds until another title replaces it or the stay runs out.
		player.showTitle(Title.title(Component.empty(), Component.text('\uE001').style(Style.style().font(Key.key("black_screen"))).color(mWhite ? TextColor.color(255, 255, 255) : TextColor.color(0, 0, 0)), Title.Times.of(Duration.ofMillis((long) (mTime * 1000)), Duration.ofSeconds(1000), Duration.ofSeconds(0))));
		return null;
	}
}
