/*
 * Builds a named group of affixes from JSON, resolving each listed id through the ItemManager and
 * skipping ids it cannot resolve. The list may hold one affix several times, so its size counts
 * weight points, not distinct affixes.
 */
package me.Ralvimex.items.affixes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.items.ItemManager;

public class AffixGroup {

	public final String mId;
	public List<RPGAffix> mAffixes = new ArrayList<>();

	public AffixGroup (ItemManager manager, JsonObject json) {
		mId = json.get("id").getAsString();
		if(json.get("affixes").isJsonArray()) {
			JsonArray modifiers = json.get("affixes").getAsJsonArray();
			for(JsonElement e : modifiers) {
				String id = e.getAsString();
				RPGAffix affix = manager.getAffix(id);
				if(affix != null)
					mAffixes.add(affix);
			}
		} else {
			// Object form maps affix id to weight; each affix is added once per weight point
			JsonObject modifiers = json.get("affixes").getAsJsonObject();
			for(Map.Entry<String, JsonElement> e : modifiers.entrySet()) {
				String id = e.getKey();
				// A count of 0 or below adds nothing; an entry with value 3 adds three copies.
				int amount = e.getValue().getAsInt();
				RPGAffix affix = manager.getAffix(id);
				if(affix != null)
					for(int i = 0; i < amount; i++)
						mAffixes.add(affix);
			}
		}
	}

	/**
	 * Case-insensitive search that returns the first match, or null when none matches.
	 */
	public RPGAffix getAffix(String id) {
		for(RPGAffix affix : mAffixes) {
			if(affix.mId.equalsIgnoreCase(id))
				return affix;
		}
		return null;
	}
}
