/*
 * Holds one skill's level and three upgrade slots, one per tier, and converts them to and from a
 * JSON object with "level" and "upgrades" keys. SkillCollection stores these by skill id.
 */
package me.Ralvimex.abilities.core.refactor;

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
     * The upgrades array needs at least three elements; JSON nulls leave a slot null and elements
     * past the third are ignored.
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
     * The level is clamped to 0..10, so 14 becomes 10 and -2 becomes 0. A lower tier is cleared
     * only when the level is also below every higher tier's threshold.
     */
    public void setSkillLevel(int level) {
        mSkillLevel = Math.max(0, Math.min(10, level));
        // Drop upgrade choices for tiers the new level no longer reaches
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

    /**
     * Returns the internal array, so edits by the caller change this object.
     */
    public String[] getUpgradeChoices() {
        return mUpgradeChoices;
    }

    /**
     * Case-insensitive match against any chosen upgrade; empty slots never match.
     */
    public boolean isUpgradeActive(String id) {
        for (String upgrade : mUpgradeChoices) {
            if (upgrade != null && upgrade.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        mSkillLevel = 0;
        mUpgradeChoices = new String[3];
    }

    /**
     * Null choices are written as JSON nulls, keeping all three slot positions.
     */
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
