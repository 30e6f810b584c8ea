/*
 * Represents a timed status created from a consumable item or rebuilt from saved JSON. Both
 * constructors copy the potion metadata, the stats JSON and the duration, then call
 * constructStatus to parse the stat bonuses, optional restoration healing and the classification.
 * While the status runs, onApply adds the stat bonuses to the entity's data, onTick may heal, and
 * onExpire takes the bonuses off again. getAsJsonObject writes back the "potionMeta", "stats" and
 * "duration" keys that the JSON constructor reads, plus the name.
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;

import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.LivingEntity;

public class ConsumableStatus extends TemporaryStatus {

    private JsonObject mPotionMeta;
    private JsonObject mStatsJson;
    private String mName;

    private String mClassification = "";

    private int mHealth;
    private int mTickRate;

    private Map<Stat, Double> mStats;

    public ConsumableStatus(Core plugin, LivingEntity entity, String statusName, RPGConsumable consumable) {
        super(plugin, entity, statusName);
        mPotionMeta = consumable.getPotionMeta();
        mStatsJson = consumable.getJsonStats();
        mName = statusName;
        // The duration replaces the default mTime set by the superclass. It counts server ticks
        // down to expiry.
        mTime = consumable.getDuration();
        mEntity = entity;

        constructStatus();
    }

    public ConsumableStatus(Core plugin, LivingEntity entity, String statusName, JsonObject json) {
        super(plugin, entity, statusName);
        mPotionMeta = json.get("potionMeta").getAsJsonObject();
        mStatsJson = json.get("stats").getAsJsonObject();
        mName = statusName;
        // Reading saved JSON requires the "potionMeta", "stats" and "duration" keys to be present.
        mTime = json.get("duration").getAsInt();
        mEntity = entity;

        constructStatus();
    }

    private void constructStatus() {
        mStats = RPGStatItem.constructStats(mStatsJson);
        if (mPotionMeta.has("restoration")) {
            JsonObject restoration = mPotionMeta.get("restoration").getAsJsonObject();
            // A "restoration" block must carry "tickRate". "health" is optional and stays 0 when
            // absent, which turns healing off.
            mTickRate = restoration.get("tickRate").getAsInt();
            if (restoration.has("health")) {
                mHealth = restoration.get("health").getAsInt();
            }
        }
        if (mPotionMeta.has("classification")) {
            mClassification = mPotionMeta.get("classification").getAsString();
        }
    }

    public String getClassification() {
        return mClassification;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        for (Stat stat : mStats.keySet()) {
            data.addExtraStat(stat, mStats.get(stat));
        }
    }

    @Override
    public void onTick(int tick) {
        // onTick receives the remaining time, so healing lands when that time is a multiple of the
        // rate. For example, duration 100 with tickRate 20 heals at 100, 80, 60, 40 and 20. A rate
        // of 0 or less heals on every tick instead.
        if (mTickRate > 0) {
            if (tick % mTickRate == 0) {
                if (mHealth > 0) {
                    Utils.healEntity(mEntity, mHealth, HealType.POTION);
                }
            }
        } else {
            if (mHealth > 0) {
                Utils.healEntity(mEntity, mHealth, HealType.POTION);
            }
        }
    }

    @Override
    public void onExpire() {
        // The same stat values added in onApply are removed here, so the bonuses cancel out
        // exactly.
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        for (Stat stat : mStats.keySet()) {
            data.removeExtraStat(stat, mStats.get(stat));
        }
        data.mStatuses.remove(this);

    }

    @Override
    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("name", mName);
        json.addProperty("duration", mTime);
        json.add("potionMeta", mPotionMeta);
        json.add("stats", mStatsJson);
        return json;
    }
}
