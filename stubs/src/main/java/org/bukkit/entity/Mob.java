// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import io.papermc.paper.entity.LookAnchor;
import org.bukkit.Location;
import org.bukkit.loot.Lootable;

/** A living entity with a mind (goals, a target) and a loot table. */
public interface Mob extends LivingEntity, Lootable {
	LivingEntity getTarget();

	void setTarget(LivingEntity target);

	void lookAt(Location location);

	void lookAt(Entity entity);

	void lookAt(double x, double y, double z, LookAnchor anchor);
}
