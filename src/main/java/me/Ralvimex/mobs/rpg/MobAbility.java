/*
 * Parses one mob ability from JSON and exposes its settings. The JSON is either a bare string id
 * or an object. In an object, optional keys override the defaults: potency 1, channel time 0 and
 * range -1. A "multipliers" entry either overrides potency or lists scenarios, each turned into a
 * precomputed damage value.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

public class MobAbility
{
	private final String mId;
	private double mPotency = 1;
	private int mChannelTime = 0;
	private double mRange = -1;
	private final List<Integer> mDamages = new ArrayList<>();

	public MobAbility(JsonElement e)
	{
		// A bare string gives only the id, and every other setting keeps its default.
		if (e.isJsonPrimitive())
			mId = e.getAsString();
		else
		{
			JsonObject obj = e.getAsJsonObject();

			mId = obj.get("id").getAsString();

			if (obj.has("potency"))
				mPotency = obj.get("potency").getAsDouble();

			if (obj.has("channel_time"))
				mChannelTime = obj.get("channel_time").getAsInt();

			if (obj.has("range"))
				mRange = obj.get("range").getAsDouble();

			if (obj.has("multipliers"))
			{
				JsonElement elem = obj.get("multipliers");

				// A numeric "multipliers" value is read after "potency", so it wins when both are
				// present.
				if (elem.isJsonPrimitive())
					mPotency = elem.getAsDouble();
				else if (elem.isJsonArray())
				{
					JsonArray arr = elem.getAsJsonArray();

					// Each array entry must contain playerLevel, damage, armorType, additionalDR
					// and itemLevel. armorType must match an ArmorType constant name, or valueOf
					// throws. The damages keep the array's order.
					for (JsonElement e2 : arr)
					{
						JsonObject obj2 = e2.getAsJsonObject();
						double playerLevel = obj2.get("playerLevel").getAsDouble();
						int maxPlayerHealth = Utils.getAccumulativeHealth(playerLevel) + PlayerData.getAccumulativeBaseAttribute(0.05, playerLevel);
						double damage = obj2.get("damage").getAsDouble();
						RPGEquipment.ArmorType armorType = RPGEquipment.ArmorType.valueOf(obj2.get("armorType").getAsString());
						double healthPercentage = armorType.getHealthPercentage();
						double damageReduction = armorType.getDamageReduction() + obj2.get("additionalDR").getAsDouble();
						int itemHealth = Utils.getAccumulativeHealth(obj2.get("itemLevel").getAsInt());
						// Damage as a fraction of the player's effective health, scaled up to offset damage reduction
						mDamages.add((int) Math.round((maxPlayerHealth + itemHealth * healthPercentage) * damage * (1 / (1 - damageReduction))));
					}
				}
			}
		}
	}

	public String getId()
	{
		return mId;
	}

	public double getPotency()
	{
		return mPotency;
	}

	public int getChannelTime()
	{
		return mChannelTime;
	}

	public double getRange()
	{
		return mRange;
	}

	/**
	 * Returns a copy, so callers cannot change the stored list.
	 */
	public List<Integer> getDamages()
	{
		return new ArrayList<>(mDamages);
	}
}
