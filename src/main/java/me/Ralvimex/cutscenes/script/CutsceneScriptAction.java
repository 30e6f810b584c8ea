package me.Ralvimex.cutscenes.script;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;

public interface CutsceneScriptAction
{
	/**
	 * Executes the action on a cutscene instance
	 * @param instance the running cutscene instance
	 * @return a completable future to wait on, null if it should not wait
	 */
	CompletableFuture<Void> executeAction(CutsceneInstance instance);
}
