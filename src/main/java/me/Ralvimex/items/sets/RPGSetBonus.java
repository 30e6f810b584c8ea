/*
 * One set bonus read from JSON: the number of pieces needed, plus modifiers and enchantments
 * looked up by name in the plugin's item and enchantment managers. Names that resolve to null are
 * dropped without notice, so those managers must already hold their entries when a bonus is built.
 */
package me.Ralvimex.items.sets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.modifiers.RPGModifier;

public class RPGSetBonus {
    private final int mPieceCount;
    private final List<RPGModifier> mModifiers = new ArrayList<>();
    private final List<RPGEnchantment> mEnchantments = new ArrayList<>();

    public RPGSetBonus(JsonObject object) {
        this.mPieceCount = object.get("pieceCount").getAsInt();
        // Both "modifiers" and "enchantments" arrays must be present, even if empty, since Gson
        // returns null for a missing array and the loop would fail.
        for (JsonElement element : object.getAsJsonArray("modifiers")) {
            final RPGModifier modifier = Core.getInstance().mItemManager.getModifier(element.getAsString());
            if (modifier != null) {
                mModifiers.add(modifier);
            }
        }
        for (JsonElement element : object.getAsJsonArray("enchantments")) {
            final RPGEnchantment enchantment = Core.getInstance().mEnchantmentManager.getEnchantment(element.getAsString());
            if (enchantment != null) {
                mEnchantments.add(enchantment);
            }
        }
    }

    public int getPieceCount() {
        return mPieceCount;
    }
}
