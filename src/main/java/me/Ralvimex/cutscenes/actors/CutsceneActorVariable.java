/*
 * Links a cutscene variable key to an actor read from JSON. A string names an actor that is looked
 * up in the cutscene manager, with a red console message if none matches. An object's "viewer"
 * flag makes getActor build an actor from the viewing player instead.
 */
package me.Ralvimex.cutscenes.actors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CutsceneActorVariable {
	private final String mKey;
	private CutsceneActor mActor;
	private boolean mViewer = false;
	
	public CutsceneActorVariable(Core plugin, String key, JsonElement value) {
		mKey = key;
		
		if(value.isJsonPrimitive()) {
			mActor = plugin.mCutsceneManager.getActor(value.getAsString());
			if(mActor == null) Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Did not find actor " + value.getAsString() + "!");
		} else if(value.isJsonObject()) {
			JsonObject object = value.getAsJsonObject();
			mViewer = object.get("viewer").getAsBoolean();
		}
	}

	public String getKey() {
		return mKey;
	}
	
	/**
	 * Viewer variables return a new CutsceneActor on each call. Other variables return the stored
	 * actor, which is null if the lookup failed.
	 */
	public CutsceneActor getActor(Player viewer) {
		if(mViewer) return new CutsceneActor(viewer);
		return mActor;
	}
}
