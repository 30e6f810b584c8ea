/*
 * Applies a named RPG status, looked up through the plugin's status manager, to a living target.
 * Unless the action is set to stack, a status with the same id already on the target only has its
 * remaining time reset to the configured duration, and no second copy is applied. The caster's
 * entity data, when supplied, gives the source entity passed to the effect.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.RPGStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StatusEffectAction implements SpellActionBase
{
	private Core mPlugin;
	private String mStatusName;
	private int mDuration;
	private int mLevel;
	/**
	 * Read from the optional JSON key "stacks"; when absent it stays false, which turns on the
	 * refresh-instead-of-reapply path.
	 */
	private boolean mStacks = false;
	private EntityData mData;

	public StatusEffectAction(Core plugin, EntityData data, JsonElement value) throws Exception
	{
		JsonObject json = value.getAsJsonObject();
		if (json == null)
			throw new Exception("status_effect value is not an object!");

		mPlugin = plugin;
		mStatusName = json.get("name").getAsString();
		mDuration = json.get("duration").getAsInt();
		mLevel = json.get("level").getAsInt();

		if (json.has("stacks"))
			mStacks = json.get("stacks").getAsBoolean();

		mData = data;
	}

	@Override
	public void doAction(Location loc, Entity entity)
	{
		// Non-living or null entities are ignored, as are status names the manager does not know.
		if (entity instanceof LivingEntity)
		{
			LivingEntity livingEntity = (LivingEntity) entity;
			RPGStatus status = mPlugin.mStatusManager.getStatus(mStatusName);
			if (status != null)
			{
				if (!mStacks)
				{
					EntityData data = mPlugin.mEntityManager.getEntityData(livingEntity);
					if (data != null)
					{
						TemporaryStatus oldStatus = null;
						// Matches on the "rpgStatus" field of each active status's JSON, ignoring
						// case, and takes the first match.
						for (TemporaryStatus s : data.mStatuses)
						{
							JsonObject json = s.getAsJsonObject();
							if (json != null)
							{
								if (json.has("rpgStatus"))
								{
									String id = json.get("rpgStatus").getAsString();
									if (id.equalsIgnoreCase(mStatusName))
									{
										oldStatus = s;
										break;
									}
								}
							}
						}

						if (oldStatus != null)
						{
							// Only the time is refreshed, e.g. with duration 100 a status showing
							// 20 goes back to 100; its level stays as it was.
							oldStatus.mTime = mDuration;
							return;
						}
					}
				}

				if (mData != null)
					status.applyEffect(livingEntity, mData.mEntity, mLevel, mDuration);
				else
					status.applyEffect(livingEntity, null, mLevel, mDuration);
			}
		}
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player)
	{
		// The client-side path applies the status exactly as doAction does.
		doAction(loc, entity);
	}

	@Override
	public String getString()
	{
		return "StatusEffect," + mStatusName + "," + mDuration + "," + mLevel;
	}

}
