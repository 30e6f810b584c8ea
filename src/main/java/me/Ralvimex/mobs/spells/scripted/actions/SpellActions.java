/*
 * Parses a JSON array of action objects into a list of actions and runs them in list order. Each
 * array element is an object whose keys name action kinds, and each recognized key adds one
 * action, so one object can yield several. The caster's entity data is looked up once and handed
 * to the damage and status-effect actions. doActions and doActionsClientside only forward the
 * location, entity and player to each action in turn.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SpellActions
{
	private List<SpellActionBase> mActions = new ArrayList<SpellActionBase>();
	private final JsonArray mActionArray;
	/**
	 * Starts at 1; nothing in this class reads or changes it.
	 */
	public int mTickRate = 1;

	public SpellActions(Core plugin, LivingEntity entity, JsonElement element) throws Exception
	{
		JsonArray array = element.getAsJsonArray();
		// The raw array is kept so getActionArray can hand back the unparsed source alongside the
		// built actions.
		mActionArray = array;
		if (array == null)
			throw new Exception("spell_actions value is not an array!");

		// Stays null when either the entity or the plugin is null, and the damage and status
		// actions then receive null data.
		EntityData data = null;
		if (entity != null && plugin != null)
		{
			data = plugin.mEntityManager.getEntityData(entity);
		}

		Iterator<JsonElement> iter = array.iterator();
		while (iter.hasNext())
		{
			JsonObject object = iter.next().getAsJsonObject();
			if (object == null)
				throw new Exception("actions value is not an object!");

			Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
			// List order follows array order, then entry order within each object, and that is the
			// order the actions later run in.
			for (Map.Entry<String, JsonElement> ent : entries)
			{
				String key = ent.getKey();
				JsonElement value = object.get(key);
				if (value == null)
					throw new Exception("actions value for key '" + key + "' is not parseable!");
				// Keys not listed here match no case and are skipped without error.
				switch (key)
				{
					case "particle":
						mActions.add(new ParticleAction(value));
						break;
					case "sound":
						mActions.add(new SoundAction(value));
						break;
					case "damage":
						mActions.add(new DamageAction(plugin, data, value));
						break;
					case "knockback":
						mActions.add(new KnockbackAction(value));
						break;
					case "summon":
						mActions.add(new SummonAction(plugin, value));
						break;
					case "status_effect":
						mActions.add(new StatusEffectAction(plugin, data, value));
						break;
					case "setblock":
						mActions.add(new SetblockAction(value));
						break;
					case "circle_aoe":
						mActions.add(new CircleAoEAction(plugin, value));
						break;
					case "potion_effect":
						mActions.add(new PotionEffectAction(value));
						break;
				}
			}
		}
	}

	public JsonArray getActionArray()
	{
		return mActionArray;
	}

	public List<SpellActionBase> getActions()
	{
		// Returns the live list, so a caller's changes affect every later run.
		return mActions;
	}

	public void doActions(Entity entity, Location loc)
	{
		for (SpellActionBase action : mActions)
		{
			action.doAction(loc, entity);
		}
	}

	public void doActionsClientside(Entity entity, Location loc, Player player)
	{
		for (SpellActionBase action : mActions)
		{
			action.doActionClientside(loc, entity, player);
		}
	}

}
