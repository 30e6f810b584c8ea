package me.Ralvimex.abilities.core.refactor.objects;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Called once per new entity the projectile hits. The projectile stops after the call.
 */
public interface AbilityProjectileHit 
{
	/**
	 * Consumer action on projectile hit
	 * @param entity the entity the projectile hit
	 * @param loc the location the projectile hit
	 */
	void hit(Entity entity, Location loc);
}
