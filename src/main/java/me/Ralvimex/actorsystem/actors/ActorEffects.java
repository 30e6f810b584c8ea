/*
 * Pairs a scripted SpellActions list with a LocationOffset and plays it at an entity's adjusted
 * location, either in the world or, through doActionsClientside, for one player only. JSON holds
 * the actions under "actions" and the offset as an index under "offset".
 */
package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ActorEffects
{
	public SpellActions mActions;
	public LocationOffset mOffset = LocationOffset.NO_CHANGE;

	public ActorEffects(SpellActions actions)
	{
		mActions = actions;
	}

	public ActorEffects(JsonObject json)
	{
		// Parse errors are printed and swallowed; if SpellActions fails, mActions stays null and
		// both play methods return without effect, and if only the offset fails, NO_CHANGE
		// remains.
		try
		{
			mActions = new SpellActions(Core.getInstance(), null, json.get("actions"));
			mOffset = LocationOffset.getOffset(json.get("offset").getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void playEffect(LivingEntity entity, Location loc)
	{
		if (mActions == null)
		{
			return;
		}
		mActions.doActions(entity, mOffset.modifyLocation(entity, loc));
	}

	public void playEffectInstanced(LivingEntity entity, Location loc, Player player)
	{
		if (mActions == null)
		{
			return;
		}
		mActions.doActionsClientside(entity, mOffset.modifyLocation(entity, loc), player);
	}

	public JsonObject getAsJsonObject()
	{
		JsonObject json = new JsonObject();

		json.add("actions", mActions.getActionArray());
		json.addProperty("offset", mOffset.getIndex());

		return json;
	}
}
