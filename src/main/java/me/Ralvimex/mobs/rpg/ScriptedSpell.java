/*
 * Pairs an ability id with its JSON template; constructSpell chooses a charge or AoE spell class
 * from the template's "ability_type" and builds a fresh spell for the given entity.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseAoE;
import me.Ralvimex.mobs.spells.SpellBaseCharge;

import org.bukkit.entity.LivingEntity;

public class ScriptedSpell {
    public final String mId;
    private JsonObject mTemplate;

    public ScriptedSpell(String id, JsonObject template) {
        mId = id;
        mTemplate = template;
    }

    /**
     * Builds a new spell from the template for each caller, with this spell's id. An unknown
     * "ability_type" gives null.
     */
    public Spell constructSpell(LivingEntity entity, EntityData data) {
        // A template without "ability_type" fails here.
        String ability_type = mTemplate.get("ability_type").getAsString();

        // The match is case-sensitive, so "Charge" gives null.
        switch (ability_type) {
            case "charge":
                return new SpellBaseCharge(Core.getInstance(), entity, mTemplate).setId(mId);
            case "aoe":
                return new SpellBaseAoE(Core.getInstance(), entity, mTemplate).setId(mId);
            default:
                return null;
        }
    }
}
