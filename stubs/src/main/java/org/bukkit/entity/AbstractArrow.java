// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** An arrow-like projectile. */
public interface AbstractArrow extends Projectile {
	void setDamage(double damage);

	int getPierceLevel();

	void setPierceLevel(int level);

	boolean isCritical();

	void setCritical(boolean critical);
}
