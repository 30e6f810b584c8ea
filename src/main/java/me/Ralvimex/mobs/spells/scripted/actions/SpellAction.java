/*
 * An action that accepts any JSON value, ignores it, does nothing when run in either mode, and
 * describes itself only as "Spell".
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SpellAction implements SpellActionBase
{

	public SpellAction(JsonElement value) throws Exception
	{
	}

	@Override
	public void doAction(Location loc, Entity entity)
	{
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player)
	{
	}

	@Override
	public String getString()
	{
		return "Spell";
	}

}
