/*
 * Holds one reforge definition read from a JSON object: an id, a display name, a base flag and a
 * map of stat values. Optional keys fall back to defaults, and the source object stays available
 * in mJson.
 */
package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGStatItem;

public class Reforge {
	
	public Reforge() {
		mJson = new JsonObject();
		mId = "";
		mDisplayName = "";
		mStats = new HashMap<Stat, Double>();
		mBase = false;
	}
	
	public Reforge(JsonObject json) {
		
		mJson = json;
		
		// The "name" key is required and becomes the id; the display name falls back to it.
		mId = json.get("name").getAsString();
		
		if (json.has("displayName")) {
			mDisplayName = json.get("displayName").getAsString();
		} else {
			mDisplayName = mId;
		}
		
		if (json.has("base")) {
			mBase = json.get("base").getAsBoolean();
		} else {
			mBase = false;
		}
		
		mStats = new HashMap<Stat, Double>();
		if (json.has("stats")) {
			JsonObject statJson = json.get("stats").getAsJsonObject();
			// Without a "stats" key the reforge keeps the empty map created above.
			mStats = RPGStatItem.constructStats(statJson);
		}
		
	}
	
	public Map<Stat, Double> getStats() {
		return mStats;
	}
	
	public final String mId;
	public String mDisplayName;
	public boolean mBase;
	private Map<Stat, Double> mStats;
	
	public final JsonObject mJson;
}
