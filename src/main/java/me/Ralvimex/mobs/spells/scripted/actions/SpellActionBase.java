/*
 * Contract for scripted spell actions: a normal run, a run aimed at one player, and a short text
 * description.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface SpellActionBase
{
	public void doAction(Location loc, Entity entity);

	public void doActionClientside(Location loc, Entity entity, Player player);

	public String getString();
}
