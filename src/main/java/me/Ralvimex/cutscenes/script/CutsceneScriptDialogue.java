/*
 * Shows one line of dialogue in chat. If the speaking actor is found, it also moves the actor's
 * head up and down for a time scaled to the line's length. With required_click set, it adds a
 * clickable [>>>] button that runs /cutsceneproceed and returns a future for the script to wait
 * on; otherwise it returns null and the script continues at once.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CutsceneScriptDialogue implements CutsceneScriptAction
{
	private static final Random     RANDOM = new Random();
	private final String       mActorId;
	private       String       mDisplayName;
	private final String       mDialogue;
	private       boolean      mRaw;
	private final boolean      mRequiredClick;

	public CutsceneScriptDialogue(JsonElement element)
	{
		JsonObject object = element.getAsJsonObject();
		mActorId = object.get("actor").getAsString();
		// An empty display name is shown as "???"; if the actor is found, its own display name
		// replaces this one.
		mDisplayName = object.get("display_name").getAsString();
		if (mDisplayName.isEmpty())
			mDisplayName = "???";
		mDialogue = object.get("dialogue").getAsString();
		mRequiredClick = object.get("required_click").getAsBoolean();
		// "raw" is optional, so mRaw stays false when the key is absent.
		if (object.has("raw"))
			mRaw = object.get("raw").getAsBoolean();
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		Player player = instance.getPlayer();
		player.sendMessage("");

		String message = translatePlayerName(player, mDialogue);
		String displayName = mDisplayName;
		CutsceneActorInstance actor = instance.getActor(mActorId);
		CompletableFuture<Void> future = new CompletableFuture<>();
		if (actor != null)
		{
			displayName = actor.getActorParent().getDisplayName();
			CutsceneActorInstance.RotationOffset offset = new CutsceneActorInstance.RotationOffset();

			actor.addRotationOffset(offset);
			new BukkitRunnable()
			{
				int t = 0; // ticks
				// The task adds 3 to t on each pass, and its length is the message length clamped
				// to 20 to 60. A 10-character message gives 20 and ends on the seventh pass at t =
				// 21, while a 100-character message gives 60.
				final int max = Math.min(Math.max(message.length(), 20), 60);
				boolean animate = true;
				@Override
				public void run()
				{
					t += 3;
					if (!actor.isSpawned())
					{
						cancel();
						return;
					}
					// Pitch alternates each pass between a random 12 to 24 and 0. The alternation
					// flips even while the head is animating or dialogue rotation is off.
					if (!actor.isHeadAnimating() && !actor.noDialogueRotation())
					{
						if (animate)
							offset.setPitch(RANDOM.nextInt(12, 25));
						else
							offset.setPitch(0);
					}
					animate = !animate;
					// Stops early once the future is completed, so the head movement ends when the
					// player moves on.
					if (t >= max || future.isDone())
					{
						actor.removeRotationOffset(offset);
						cancel();
					}

					actor.updateRotation();
				}
			}.runTaskTimer(Core.getInstance(), 0, 3);
		}
		if (!mRaw)
		{
			player.sendMessage("" + Constants.QUEST_MAIN_COLOR + ChatColor.BOLD + displayName + ":");
			player.sendMessage(Constants.QUEST_SUB_COLOR + "  " + message);
		}
		else
		{
			// Raw text is parsed for legacy '&' color codes and sent without the speaker header.
			player.sendMessage(LegacyComponentSerializer.legacy('&').deserialize("  " + message));
		}

		if (mRequiredClick)
		{
			player.sendMessage("");
			TextComponent skip = new TextComponent(TextComponent.fromLegacyText(" [>>>]"));
			skip.setColor(Constants.QUEST_INTERACT_COLOR);
			skip.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/cutsceneproceed"));
			player.spigot().sendMessage(ChatMessageType.SYSTEM, skip);

			return future;
		}

		return null;
	}

	private static String translatePlayerName(Player player, String message)
	{
		return message.replaceAll("@S", player.getName());
	}
}
