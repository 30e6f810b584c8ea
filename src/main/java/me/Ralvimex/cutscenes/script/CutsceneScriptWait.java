/*
 * Cutscene step that pauses script progress for a delay, returning a future that the Bukkit
 * scheduler completes on the server thread.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;

import org.bukkit.Bukkit;

public class CutsceneScriptWait implements CutsceneScriptAction
{
	private final int mWaitTime;

	public CutsceneScriptWait(JsonElement data)
	{
		// JSON gives seconds, which are converted to ticks and truncated. For example, 1.5 becomes
		// 30 and 0.04 becomes 0.
		mWaitTime = (int)(20 * data.getAsDouble());
	}

	/**
	 * Takes a delay already in ticks.
	 */
	public CutsceneScriptWait(int time)
	{
		mWaitTime = time;
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		CompletableFuture<Void> future = new CompletableFuture<>();
		Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> { future.complete(null); }, mWaitTime);
		return future;
	}
}
