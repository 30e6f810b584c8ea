// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import io.papermc.paper.entity.LookAnchor;
import org.bukkit.Location;

/** A living entity with a mind (goals, a target). */
public interface Mob extends LivingEntity {
	LivingEntity getTarget();

	void setTarget(LivingEntity target);

	void lookAt(Location location);

	void lookAt(Entity entity);

	void lookAt(double x, double y, double z, LookAnchor anchor);
}
