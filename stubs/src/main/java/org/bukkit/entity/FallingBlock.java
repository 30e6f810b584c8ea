// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Material;

/** A falling block. */
public interface FallingBlock extends Entity {
	Material getMaterial();

	void setDropItem(boolean drop);

	void setHurtEntities(boolean hurt);
}
