/*
 * Stores one skill's saved level and up to three upgrade choices, one per tier. It converts them
 * to and from a JSON object with "level" and "upgrades" keys; null choices are written as JSON
 * null and read back as empty slots.
 */
package me.Ralvimex.abilities.refactor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SkillData {

    private int mSkillLevel;

    private String[] mUpgradeChoices;
    
    public SkillData(int level, String[] upgradeChoices) {
        mSkillLevel = level;
        mUpgradeChoices = upgradeChoices;
    }

    /**
     * "upgrades" must hold at least three entries; a JSON null leaves that slot empty.
     */
    public SkillData(JsonObject json) {
        mSkillLevel = json.get("level").getAsInt();
        JsonArray upgradeArray = json.get("upgrades").getAsJsonArray();
        mUpgradeChoices = new String[3];
        for (int i = 0; i < mUpgradeChoices.length; i++) {
            JsonElement element = upgradeArray.get(i);
            if (!element.isJsonNull()) {
                mUpgradeChoices[i] = element.getAsString();
            }
        }
    }

    public int getSkillLevel() {
        return mSkillLevel;
    }

    /**
     * Clamps to 0 to 10, then clears the choices for every tier whose unlock level is above the
     * new level, from the top down. Falling below tier 1's level clears slots 1 and 2 but keeps
     * slot 0 while tier 0's level is still met.
     */
    public void setSkillLevel(int level) {
        mSkillLevel = Math.max(0, Math.min(10, level));
        if (mSkillLevel < Skill.UPGRADE_TIER_LEVELS[2]) {
            mUpgradeChoices[2] = null;
            if (mSkillLevel < Skill.UPGRADE_TIER_LEVELS[1]) {
                mUpgradeChoices[1] = null;
                if (mSkillLevel < Skill.UPGRADE_TIER_LEVELS[0]) {
                    mUpgradeChoices[0] = null;
                }
            }
        }
    }

    public String[] getUpgradeChoices() {
        return mUpgradeChoices;
    }

    /**
     * Matching ignores case, and empty slots never match.
     */
    public boolean isUpgradeActive(String id) {
        for (String upgrade : mUpgradeChoices) {
            if (upgrade != null && upgrade.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allocates a new array instead of nulling entries in place.
     */
    public void reset() {
        mSkillLevel = 0;
        mUpgradeChoices = new String[3];
    }

    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("level", mSkillLevel);
        JsonArray upgradeArray = new JsonArray();
        for (String upgrade : mUpgradeChoices) {
            upgradeArray.add(upgrade);
        }
        json.add("upgrades", upgradeArray);
        return json;
    }
}
