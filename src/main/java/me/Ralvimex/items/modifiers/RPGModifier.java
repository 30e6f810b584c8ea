/*
 * Holds a named set of stat bonuses parsed from JSON. "name" and "stats" are read unconditionally,
 * while the display name falls back to the name, and the description and suffix default to empty.
 */
package me.Ralvimex.items.modifiers;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGStatItem;

public class RPGModifier {

	public final String mName;
	public String mDisplayName;
	public String mDescription = "";
	public String mSuffix = "";
	
	private Map<Stat, Double> mStats = new HashMap<>();
	
	public RPGModifier() {
		mName = "";
		mDisplayName = "";
	}
	
	public RPGModifier(JsonObject obj) {
		mName = obj.get("name").getAsString();
		mDisplayName = mName;
		
		if (obj.has("displayName"))
			mDisplayName = obj.get("displayName").getAsString();
		
		if (obj.has("description"))
			mDescription = obj.get("description").getAsString() + " ";
		
		mStats = RPGStatItem.constructStats(obj.get("stats").getAsJsonObject());
	}
	
	public Map<Stat, Double> getStats() {
		return mStats;
	}
	
}
