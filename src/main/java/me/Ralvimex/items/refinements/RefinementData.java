/*
 * Holds an item's refinement XP and level read from its "refinement" JSON and computes XP, coin
 * and level-up thresholds from the item's level and tier. getAsJsonObject writes the values back
 * into that same JSON object. The constructor runs updateLevel, so stored XP above the threshold
 * turns into levels at once.
 */
package me.Ralvimex.items.refinements;

import com.google.gson.JsonObject;

import me.Ralvimex.Constants;
import me.Ralvimex.items.types.RPGItem;

public class RefinementData {

	public RPGItem mRPGItem;
	
	public int mXP = 0;
	public int mLevel = 0;
	public int mRefinementXP = 0;
	
	private JsonObject mJson;
	
	public RefinementData(JsonObject obj, RPGItem rpgitem) {
		this.mRPGItem = rpgitem;
		
		if (obj.has("refinement")) {
			JsonObject ref = obj.get("refinement").getAsJsonObject();
			mJson = ref;
			
			if (ref.has("xp"))
				mXP = ref.get("xp").getAsInt();
			
			if (ref.has("level"))
				mLevel = ref.get("level").getAsInt();
			
			if (ref.has("refinementXp"))
				mRefinementXP = ref.get("refinementXp").getAsInt();
		} else {
			mJson = new JsonObject();
		}
		
		this.updateLevel();
	}
	
	public JsonObject getAsJsonObject() {
		mJson.addProperty("xp", mXP);
		mJson.addProperty("level", mLevel);
		
		if (mRefinementXP > 0)
			mJson.addProperty("refinementXp", mRefinementXP);
		
		return mJson;
	}
	
	public int getCoinCost() {
		if (this.mRefinementXP > 0)
			return this.mRefinementXP / 3;
		
		// With a tier multiplier of 1, item level 3 and refinement level 2: 25 × 2 × 1 × 1.8 = 90,
		// so the cost is 45 coins.
		int coinCost = (int) ((25D * (1D + (((double)mRPGItem.mLevel-1D) * 0.5D))) * this.mRPGItem.mTier.getXPMultiplier() * (1D+((double)mLevel * 0.4D)));
		
		return coinCost / 2;
	}
	
	public int getXPGiven() {
		if (this.mRefinementXP > 0)
			return mRefinementXP;
		
		int xpGive = (int) ((25D * (1D + (((double)mRPGItem.mLevel-1D) * 0.5D))) * this.mRPGItem.mTier.getXPMultiplier() * (1D+((double)mLevel * 0.4D)));
		
		return xpGive;
	}
	
	public int getXPRequired() {
		double multiplier = 0.25 * (mRPGItem.mLevel - 1);
		
		double xpRequiredBase = 100D * (1D + multiplier);
		
		double multiplier2 = this.mRPGItem.mTier.getXPMultiplier();
		
		double increaser = (double)mLevel * 0.2D; // Increases required XP per refinement level
		
		// With a tier multiplier of 1, item level 3 and refinement level 2: 150 × 1 × 1.4 = 210
		// XP.
		double value = (xpRequiredBase * multiplier2) * (1D+increaser);
		
		return (int) value;
	}
	
	public double getXPPercent() {
		if (this.mLevel >= Constants.MAX_REFINEMENT_LEVEL)
			return 1.0;
		
		return  ((double)mXP) / ((double)this.getXPRequired());
	}
	
	public void updateLevel() {
		int required = this.getXPRequired();
		
		// Leftover XP carries over and the check repeats; with item level 1 and multiplier 1, 250
		// XP at level 0 pays 100 then 120, ending at level 2 with 30 XP.
		if (mXP >= required && mLevel < 5) {
			mXP -= required;
			mLevel += 1;
			
			if (mRPGItem != null && mLevel < 5)
				updateLevel();
		} else {
			if (mLevel > 5)
				mLevel = 5;
		}
	}
	
}
