/*
 * Callback that receives the entity a projectile struck and the impact location.
 */
package me.Ralvimex.abilities.refactor.objects;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface AbilityProjectileHit {
    void hit(Entity entity, Location loc);
}
