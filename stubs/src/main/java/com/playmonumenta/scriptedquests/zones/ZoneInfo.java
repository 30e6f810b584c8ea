// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;

/**
 * What a zone means to players, read from JSON: {"id", "name", "xp" (0), "discovery_sounds"
 * (true), "ambience_music_pack", "combat_music_pack" (optional), "quest_components" (run on
 * discovery, optional)}.
 */
public class ZoneInfo {
	public final String mId;
	public final String mName;
	public int mXP;
	public boolean mDiscoverySounds;
	public String mAmbienceMusicPack;
	public String mCombatMusicPack;
	public final List<QuestComponent> mComponents = new ArrayList<>();

	public ZoneInfo(JsonObject object) throws Exception {
		mId = object.get("id").getAsString();
		mName = object.has("name") ? object.get("name").getAsString() : mId;
		mXP = object.has("xp") ? object.get("xp").getAsInt() : 0;
		mDiscoverySounds = !object.has("discovery_sounds") || object.get("discovery_sounds").getAsBoolean();
		mAmbienceMusicPack = object.has("ambience_music_pack") ? object.get("ambience_music_pack").getAsString() : null;
		mCombatMusicPack = object.has("combat_music_pack") ? object.get("combat_music_pack").getAsString() : null;
		if (object.has("quest_components")) {
			for (JsonElement element : object.getAsJsonArray("quest_components")) {
				mComponents.add(new QuestComponent("", mName, EntityType.VILLAGER, element));
			}
		}
	}
}
