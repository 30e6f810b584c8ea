/*
 * Builds a boss phase transition from a JSON object and applies it when the boss changes phase.
 * The constructor reads an optional quest_components array, a required percentage and an
 * ability_pattern object. changePhase runs every parsed component for each player tracking the
 * boss, then moves the boss onto a new SpellPatternManager built from that pattern and the boss's
 * current spells.
 */
package me.Ralvimex.mobs.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.SpellManager;
import me.Ralvimex.mobs.core.spell_managers.patterns.SpellPatternManager;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class JsonPhaseChange implements PhaseChange {
    private final int mHealthPercentage;
    private final List<QuestComponent> mComponents = new ArrayList<>();
    private final JsonObject mAbilityPatterns;

    public JsonPhaseChange(JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        if (object.has("quest_components")) {
            JsonArray on_engage = object.get("quest_components").getAsJsonArray();

            for (JsonElement element : on_engage) {
                QuestComponent component = null;

                try {
                    // A component that fails to parse is logged and left out.
                    component = new QuestComponent("", "", EntityType.VILLAGER, element);
                    mComponents.add(component);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing percentage key makes get return null, so the constructor throws.
        mHealthPercentage = object.get("percentage").getAsInt();
        mAbilityPatterns = object.getAsJsonObject("ability_pattern");
    }


    @Override
    public void changePhase(BossAbilityGroup boss) {
        // Reuses the spells the boss already has and changes only their casting order, taken from
        // the starting_script and script arrays, which must both be present.
        SpellManager manager = new SpellPatternManager(boss.mActiveSpells.getSpells(), mAbilityPatterns);
        for (Player player : boss.getEntity().getTrackedPlayers()) {
            for (QuestComponent component : mComponents) {
                component.doActionsIfPrereqsMet(Plugin.getInstance(), player, boss.getEntity());
            }
        }
        boss.changePhase(manager, null, null);
    }

    @Override
    public int getHealthPercentage() {
        return mHealthPercentage;
    }
}
