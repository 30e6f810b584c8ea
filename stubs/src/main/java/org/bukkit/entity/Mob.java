// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.loot.Lootable;

/** A living entity with a mind (goals, a target) and a loot table. */
public interface Mob extends LivingEntity, Lootable {
	LivingEntity getTarget();

	void setTarget(LivingEntity target);
}
