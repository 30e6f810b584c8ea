/*
 * Item set read from JSON: an id, a name and a "bonuses" array whose entries become RPGSetBonus
 * objects keyed by their piece count.
 */
package me.Ralvimex.items.sets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class RPGItemSet {

    private final String mId;
    private final String mName;
    private final Map<Integer, RPGSetBonus> mSetBonuses = new HashMap<>();

    public RPGItemSet(JsonObject object) {
        this.mId = object.get("id").getAsString();
        this.mName = object.get("name").getAsString();
        for (JsonElement element : object.getAsJsonArray("bonuses")) {
            final JsonObject bonusObject = element.getAsJsonObject();
            final RPGSetBonus setBonus = new RPGSetBonus(bonusObject);
            // Keyed by piece count, so two bonuses with equal counts keep only the later one.
            mSetBonuses.put(setBonus.getPieceCount(), setBonus);
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Exact match only: with bonuses at 2 and 4, asking for 3 returns null.
     */
    public RPGSetBonus getBonusAtPieceCount(int pieceCount) {
        return mSetBonuses.get(pieceCount);
    }
}
