/*
 * Script step that dresses an actor. It reads six slot names from a JSON object, turns each into
 * an item stack every time it runs, and hands all of them to the actor in one call.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.items.types.RPGItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ActorScriptChangeEquipment implements ActorScriptAction {
    private final String mHelmet;
    private final String mChestplate;
    private final String mLeggings;
    private final String mBoots;
    private final String mHand;
    private final String mOffhand;

    public ActorScriptChangeEquipment(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        // All six keys (head, chestplate, leggings, boots, mainhand, offhand) are read with no
        // fallback, so each one must be present in the JSON.
        mHelmet = object.get("head").getAsString();
        mChestplate = object.get("chestplate").getAsString();
        mLeggings = object.get("leggings").getAsString();
        mBoots = object.get("boots").getAsString();
        mHand = object.get("mainhand").getAsString();
        mOffhand = object.get("offhand").getAsString();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // Armor is ordered feet first, boots through helmet, which is the order Bukkit uses for
        // armor contents. New stacks are built on every execution.
        ItemStack[] armor = new ItemStack[] { getItem(mBoots), getItem(mLeggings), getItem(mChestplate), getItem(mHelmet) };
        actor.changeEquipment(armor, getItem(mHand), getItem(mOffhand));
        return null;
    }

    /**
     * Names containing "minecraft:" go to Material.matchMaterial, so "minecraft:iron_boots" gives
     * an iron boots stack. Any other name is looked up in the item manager. A null name or an
     * unmatched name yields null.
     */
    private ItemStack getItem(final String str) {
        if (str == null) {
            return null;
        }

        if (str.contains("minecraft:")) {
            Material mat = Material.matchMaterial(str);
            if (mat != null) {
                return new ItemStack(mat);
            }
        } else {
            RPGItem rpgItem = Core.getInstance().mItemManager.getItem(str);
            if (rpgItem != null) {
                return rpgItem.getItemStack();
            }
        }

        return null;
    }
}
