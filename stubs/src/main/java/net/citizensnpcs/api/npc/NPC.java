// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A server-side character: it keeps its traits and data, and while spawned it is a plain entity
 * in the world.
 */
public interface NPC {
	int getId();

	MetadataStore data();

	/**
	 * Spawns the entity at the location; false when already spawned.
	 */
	boolean spawn(Location location);

	/**
	 * Removes the entity, keeping the NPC; false when not spawned.
	 */
	boolean despawn();

	/**
	 * Despawns and removes the NPC from its registry.
	 */
	void destroy();

	boolean isSpawned();

	/**
	 * The spawned entity, or null.
	 */
	Entity getEntity();

	void setProtected(boolean isProtected);

	/**
	 * The NPC's trait of this class, added when it has none.
	 */
	<T extends Trait> T getOrAddTrait(Class<T> clazz);

	/**
	 * Same as getOrAddTrait.
	 */
	<T extends Trait> T getTrait(Class<T> clazz);

	void addTrait(Trait trait);
}
