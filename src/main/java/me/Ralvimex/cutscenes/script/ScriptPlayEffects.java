/*
 * Plays scripted spell effects client-side to the cutscene's player at a fixed position. The same
 * step works both as a cutscene action and as an actor action. The actor form passes the actor's
 * entity as the caster, and the cutscene form passes null. Effects fire once at once, then repeat
 * every "rate" ticks until "iterations" runs in total or the cutscene stops.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.cutscenes.actors.script.ActorScriptAction;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.utils.Utils;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ScriptPlayEffects implements CutsceneScriptAction, ActorScriptAction
{
	private final Vector mLocation;
	private SpellActions mActions = null;
	private int mRate = 1;
	private int mIterations = 1;

	public ScriptPlayEffects(JsonElement data)
	{
		JsonObject object = data.getAsJsonObject();
		mLocation = Utils.getVector(object.get("location").getAsString());
		if (object.has("rate"))
			mRate = object.get("rate").getAsInt();
		if (object.has("iterations"))
			mIterations = object.get("iterations").getAsInt();

		// If the effects fail to parse, the stack trace is printed and mActions stays null, which
		// turns both executeAction methods into no-ops.
		try
		{
			mActions = new SpellActions(Core.getInstance(), null, object.get("effects"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene)
	{
		if (mActions != null)
		{
			tick(cutscene, () -> mActions.doActionsClientside(actor.getEntity(), mLocation.toLocation(cutscene.getWorld()), cutscene.getPlayer()));
		}
		return null;
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		if (mActions != null)
		{
			tick(instance, () -> mActions.doActionsClientside(null, mLocation.toLocation(instance.getWorld()), instance.getPlayer()));
		}
		return null;
	}

	private void tick(CutsceneInstance instance, Runnable runnable)
	{
		runnable.run();

		// The first run already happened, so the timer counts from 1. For example, iterations 3
		// with rate 10 fires at 0, 10 (t=2) and 20 (t=3, then cancels).
		if (mIterations > 1)
		{
			new BukkitRunnable()
			{
				int t = 1;

				@Override
				public void run()
				{
					// A stopped cutscene cancels the timer early, so effects never play after it
					// ends.
					if (!instance.isRunning())
					{
						cancel();
						return;
					}

					t++;

					runnable.run();

					if (t >= mIterations)
						cancel();
				}
			}.runTaskTimer(Core.getInstance(), mRate, mRate);
		}
	}
}
