/*
 * Holds a status definition loaded from JSON: a name, a display name, per-level stat bonuses, a
 * base absorption value and scripted action blocks. applyEffect scales the stats and absorption by
 * level and builds an anonymous TemporaryStatus. That status applies and removes the scaled stats
 * and runs the "on_apply", "on_tick" and "on_expire" SpellActions against the target. The status
 * is created with a null entity, then added to the target's entity data, given its target,
 * applier, duration, level and absorption, and only then started with run().
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.LivingEntity;

public class RPGStatus {
    private final Core mPlugin;

    public final String mName;
    private String mDisplayName;
    private Map<Stat, Double> mStats = new HashMap<>();
    private JsonObject mJson;
    private double mAbsorption;

    public RPGStatus(Core plugin, JsonObject json) {
        mPlugin = plugin;
        mJson = json;
        mName = json.get("name").getAsString();
        mDisplayName = json.get("displayName").getAsString();
        // The "name", "displayName", "absorption" and "stats" keys are all read unconditionally.
        mAbsorption = json.get("absorption").getAsDouble();
        // An empty display name falls back to the internal name.
        if (mDisplayName.isEmpty()) {
            mDisplayName = mName;
        }

        final JsonObject stats = mJson.get("stats").getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : stats.entrySet()) {
            // Stat keys that Stat.getStat does not recognise are skipped silently.
            Stat stat = Stat.getStat(entry.getKey());
            if (stat != null) {
                mStats.put(stat, entry.getValue().getAsDouble());
            }
        }
    }

    public void applyEffect(LivingEntity target, LivingEntity applier, int level, int duration) {
        // Base absorption scales linearly with level, so 2.0 at level 3 becomes 6.0.
        applyEffect(target, applier, level, duration, mAbsorption * level);
    }

    public void applyEffect(LivingEntity target, LivingEntity applier, int level, int duration, double absorption) {
        Map<Stat, Double> stats = new HashMap<>();
        for (Stat stat : mStats.keySet()) {
            // Each stat is multiplied by level, so 1.5 at level 2 becomes 3.0. This copy is shared
            // by the apply and expire hooks, so both use the same values.
            stats.put(stat, mStats.get(stat) * level);
        }
        // The shown name joins the display name and the level as a Roman numeral, for example a
        // display name and level 2 give that name followed by the numeral for 2.
        TemporaryStatus temporaryStatus = new TemporaryStatus(mPlugin, null, mDisplayName + " " + Utils.toRoman(level)) {
            // This list stays empty until onApply parses "on_tick", so no tick actions run before
            // that.
            List<SpellActions> mOnTicks = new ArrayList<>();

            SpellActions mOnExpire = null;
            @Override
            public void onApply() {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                for (Stat stat : stats.keySet()) {
                    data.addExtraStat(stat, stats.get(stat));
                }
                // The stat bonuses are applied before this block, so a parse failure still leaves
                // them in place. A failure also leaves mOnExpire null and keeps only the tick
                // entries read so far.
                try {
                    SpellActions onApply = new SpellActions(mPlugin, applier, mJson.get("on_apply"));
                    // Actions target the entity and a point at half its height above its feet.
                    onApply.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0));

                    JsonArray onTickArray = mJson.get("on_tick").getAsJsonArray();
                    for (JsonElement element : onTickArray) {
                        JsonObject tickObject = element.getAsJsonObject();
                        int tickRate = tickObject.get("tick_rate").getAsInt();
                        SpellActions spellActions = new SpellActions(mPlugin, applier, tickObject.get("actions"));
                        spellActions.mTickRate = tickRate;
                        mOnTicks.add(spellActions);
                    }
                    mOnExpire = new SpellActions(mPlugin, applier, mJson.get("on_expire"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTick(int tick) {
                for (SpellActions actions : mOnTicks) {
                    // The tick is the remaining time, so a tick_rate of 10 with duration 40 fires
                    // at 40, 30, 20 and 10.
                    if (tick % actions.mTickRate == 0) {
                        actions.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0));
                    }
                }
            }

            @Override
            public void onExpire() {
                EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
                for (Stat stat : stats.keySet()) {
                    data.removeExtraStat(stat, stats.get(stat));
                }
                data.mStatuses.remove(this);
                // mOnExpire is null when onApply failed before reaching "on_expire".
                if (mOnExpire != null) {
                    mOnExpire.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2, 0));
                }
            }

            @Override
            public JsonObject getAsJsonObject() {
                JsonObject json = new JsonObject();
                // The template's internal name is written, not the display name. mAbsorption here
                // resolves to the status's own scaled field, not the template's base value.
                json.addProperty("rpgStatus", mName);
                json.addProperty("duration", mTime);
                json.addProperty("level", mLevel);
                if (mAbsorption > 0) {
                    json.addProperty("absorption", mAbsorption);
                }
                if (mStun) {
                    json.addProperty("stun", true);
                }
                return json;
            }
        };

        EntityData data = mPlugin.mEntityManager.getEntityData(target);
        // A target with no entity data receives nothing and the built status is discarded.
        if (data != null) {
            data.mStatuses.add(temporaryStatus);
            temporaryStatus.mEntity = target;
            temporaryStatus.mApplier = applier;
            temporaryStatus.mTime = duration;
            temporaryStatus.mLevel = level;
            temporaryStatus.mAbsorption = absorption;
            // Fields are assigned before run() because run returns at once when mEntity is null.
            temporaryStatus.run();
        }
    }


}
