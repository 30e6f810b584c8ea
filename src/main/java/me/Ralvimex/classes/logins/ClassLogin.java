/*
 * Turns one JSON login definition into quest components and runs them for a player at class login.
 * The constructor reads an optional "new_classes" flag, which stays false when absent, and wraps
 * each entry of the "quest_components" array. loginEvent then lets every component act for the
 * event's player when its prerequisites are met.
 */
package me.Ralvimex.classes.logins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.events.ClassLoginEvent;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ClassLogin {
	private boolean mNewClasses;
	private List<QuestComponent> mComponents = new ArrayList<>();

	public ClassLogin(JsonObject object) throws Exception {

		if (object.has("new_classes")) {
			mNewClasses = object.get("new_classes").getAsBoolean();
		}
		// If the "quest_components" key is missing, get returns null and this line throws, so the
		// whole definition is rejected.
		JsonArray enterComponents = object.get("quest_components").getAsJsonArray();
		for (JsonElement e : enterComponents) {
			QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, e);
			mComponents.add(component);
		}
	}

	public boolean isNewClassLogin() {
		return mNewClasses;
	}

	public boolean loginEvent(ClassLoginEvent event) {
		Player player = event.getPlayer();
		for (QuestComponent component : mComponents) {
			component.doActionsIfPrereqsMet(Plugin.getInstance(), player, null);
		}
		return true;
	}
}
