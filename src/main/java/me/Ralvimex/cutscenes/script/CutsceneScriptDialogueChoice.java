/*
 * Shows a prompt with one clickable response per choice, each running /cutscenechoice with its
 * index, and returns a future that the script waits on. Each choice's action list is built once at
 * construction: the shared common_script actions, followed by the choice's own script.
 */
package me.Ralvimex.cutscenes.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Constants;
import me.Ralvimex.cutscenes.Cutscene;
import me.Ralvimex.cutscenes.CutsceneInstance;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class CutsceneScriptDialogueChoice implements CutsceneScriptAction
{
	public static class DialogueChoice
	{
		private final String                           mResponse;
		private final List<CutsceneScriptAction> mActions;

		public DialogueChoice(JsonObject object, List<CutsceneScriptAction> commonScript)
		{
			mResponse = object.get("prompt_response").getAsString();
			// The common actions are copied in first, so they run before the choice-specific ones,
			// and each choice gets its own list.
			mActions = new ArrayList<>(commonScript);
			for (JsonElement scriptElement : object.getAsJsonArray("script"))
			{
				JsonObject scriptObject = scriptElement.getAsJsonObject();
				// One script object may parse into several actions, so all of them are appended.
				mActions.addAll(Cutscene.parseScript(scriptObject));
			}
		}

		public String getResponse()
		{
			return mResponse;
		}
		public List<CutsceneScriptAction> getActions()
		{
			// Returns a copy, so callers cannot change the stored actions.
			return new ArrayList<>(mActions);
		}
		public void sendClickableMessage(Player player, int index)
		{
			String message = translatePlayerName(player, mResponse);
			TextComponent formattedMessage = new TextComponent(TextComponent.fromLegacyText("  >> " + message));
			formattedMessage.setColor(Constants.QUEST_INTERACT_COLOR);
			// The index is the choice's position in mChoices, so the second response sends
			// "/cutscenechoice 1".
			formattedMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/cutscenechoice " + index));
			player.spigot().sendMessage(ChatMessageType.SYSTEM, formattedMessage);
		}
	}

	private final String                     mPrompt;
	private final List<DialogueChoice> mChoices       = new ArrayList<>();

	public CutsceneScriptDialogueChoice(JsonElement value)
	{
		JsonObject object = value.getAsJsonObject();
		mPrompt = object.get("choice_prompt").getAsString();
		List<CutsceneScriptAction> commonScript = new ArrayList<>();
		// common_script is optional, but choices is not: without a choices array, the loop below
		// throws.
		if (object.has("common_script"))
			for (JsonElement element : object.getAsJsonArray("common_script"))
			{
				JsonObject scriptObject = element.getAsJsonObject();
				commonScript.addAll(Cutscene.parseScript(scriptObject));
			}
		for (JsonElement element : object.getAsJsonArray("choices"))
			mChoices.add(new DialogueChoice(element.getAsJsonObject(), commonScript));
	}

	@Override
	public CompletableFuture<Void> executeAction(CutsceneInstance instance)
	{
		Player player = instance.getPlayer();
		CompletableFuture<Void> future = new CompletableFuture<>();
		// The future and choices are handed to the instance before any button is shown to the
		// player.
		instance.setChoices(future, mChoices);

		player.sendMessage("");
		player.sendMessage(ChatColor.GRAY + mPrompt);
		for (int i = 0; i < mChoices.size(); i++)
		{
			mChoices.get(i).sendClickableMessage(player, i);
		}
		player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 2, 0.85f);

		return future;
	}
	
	private static String translatePlayerName(Player player, String message)
	{
		return message.replaceAll("@S", player.getName());
	}
}
