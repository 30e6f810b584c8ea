// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** An entity that has health and can take damage. */
public interface Damageable extends Entity {
	void damage(double amount);

	void damage(double amount, Entity source);

	double getHealth();

	void setHealth(double health);

	double getMaxHealth();
}
