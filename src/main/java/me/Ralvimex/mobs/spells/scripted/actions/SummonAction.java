/*
 * Spawns a set number of copies of a named mob, with "mob_id", "amount" and "radius" read from
 * JSON. The mob is looked up on each run; an unknown id raises an exception inside spawnMob, which
 * doAction catches and prints, so it never reaches the caller.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.rpg.RPGMob;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SummonAction implements SpellActionBase
{
	private String mMob;
	private int mAmount;
	private double mRadius;
	private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();

	public SummonAction(Core plugin, JsonElement value) throws Exception
	{
		JsonObject json = value.getAsJsonObject();
		if (json == null)
			throw new Exception("summon_action value is not an object!");

		mMob = json.get("mob_id").getAsString();
		mAmount = json.get("amount").getAsInt();
		mRadius = json.get("radius").getAsDouble();
	}

	@Override
	public void doAction(Location loc, Entity entity)
	{
		// When an entity is given, its location is used and loc is ignored.
		if (entity != null)
		{
			try
			{
				spawnMob(entity.getLocation());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				spawnMob(loc);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void spawnMob(Location loc) throws Exception
	{
		MobManager manager = Core.getInstance().mMobManager;
		RPGMob mob = manager.getMob(mMob);
		if (mob == null)
			throw new Exception("mob_id value is not a valid mob!");

		// With a positive radius, each mob gets its own random spot; a zero or negative radius
		// spawns every copy exactly at loc.
		if (mRadius > 0)
		{
			for (int i = 0; i < mAmount; i++)
			{
				int attempts = 0;
				// Offsets fall in [-radius, radius) on both horizontal axes, plus 0, 1 or 2 blocks
				// up, e.g. radius 3 gives x and z between -3 and just under 3.
				double x = RANDOM.nextDouble(-mRadius, mRadius), z = RANDOM.nextDouble(-mRadius, mRadius);
				Location l = loc.clone().add(x, RANDOM.nextInt(3), z);
				// The spot is rerolled while its block is solid; after 50 rerolls the last spot is
				// used even if it is still solid.
				while (l.getBlock().getType().isSolid())
				{
					x = RANDOM.nextDouble(-mRadius, mRadius);
					z = RANDOM.nextDouble(-mRadius, mRadius);
					l = loc.clone().add(x, RANDOM.nextInt(3), z);
					++attempts;
					if (attempts >= 50)
					{
						break;
					}
				}
				mob.spawnMob(l);
			}
		}
		else
		{
			for (int i = 0; i < mAmount; i++)
			{
				mob.spawnMob(loc);
			}
		}
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player)
	{
		// The client-side path spawns real mobs, the same as doAction.
		doAction(loc, entity);
	}

	@Override
	public String getString()
	{
		return "Summon," + mMob + "," + mAmount + "," + mRadius;
	}

}
