// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Something shot or thrown. */
public interface Projectile extends Entity {
	ProjectileSource getShooter();

	void setShooter(ProjectileSource source);
}
