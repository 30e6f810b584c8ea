// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.scriptedtimer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A player's state in one timer, saved as {"timer_id", "reset_counter", "tags": [...]}: the
 * round the tags were collected in, and the tags.
 */
public class PlayerTimerData {
	public final String mId;
	public int mResetCounter;
	public final Set<String> mTimerTags = new LinkedHashSet<>();

	public PlayerTimerData(JsonObject object) {
		mId = object.get("timer_id").getAsString();
		mResetCounter = object.has("reset_counter") ? object.get("reset_counter").getAsInt() : 0;
		if (object.has("tags")) {
			for (JsonElement tag : object.getAsJsonArray("tags")) {
				mTimerTags.add(tag.getAsString());
			}
		}
	}

	public JsonObject getAsJsonObject() {
		JsonObject object = new JsonObject();
		object.addProperty("timer_id", mId);
		object.addProperty("reset_counter", mResetCounter);
		JsonArray tags = new JsonArray();
		for (String tag : mTimerTags) {
			tags.add(tag);
		}
		object.add("tags", tags);
		return object;
	}
}
