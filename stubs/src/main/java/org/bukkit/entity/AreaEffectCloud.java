// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

/** A lingering cloud of potion effects. */
public interface AreaEffectCloud extends Entity {
	void setRadius(float radius);

	void setDuration(int duration);

	void setWaitTime(int ticks);
}
