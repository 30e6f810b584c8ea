// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Color;

/** A lingering cloud of potion effects. */
public interface AreaEffectCloud extends Entity {
	float getRadius();

	void setRadius(float radius);

	int getDuration();

	void setDuration(int duration);

	void setWaitTime(int ticks);

	void setColor(Color color);
}
