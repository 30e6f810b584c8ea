package me.Ralvimex.items.affixes;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGStatItem;

public class RPGAffix {

	// The ID of this affix
	public final String mId;
	// The prefix of this affix, with a trailing space
	public String mPrefix = "";
	// The suffix of this affix, with a leading space
	public String mSuffix = "";
	// The stat modifiers of this affix
	private Map<Stat, Double> mStats = new HashMap<>();

	/**
	 * The empty id means this affix cannot be looked up by id.
	 */
	public RPGAffix() {
		mId = "";
	}

	public RPGAffix(JsonObject json) {
		mId = json.get("id").getAsString();

		if(json.has("prefix"))
			mPrefix = json.get("prefix").getAsString() + " ";
		if(json.has("suffix"))
			mSuffix = " " + json.get("suffix").getAsString();

		// The "stats" field is required. Prefix and suffix are optional and keep their padding
		// space so they can be joined directly to a name.
		mStats = RPGStatItem.constructStats(json.get("stats").getAsJsonObject());
	}

	public Map<Stat, Double> getStats() {
		return mStats;
	}
}
