// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Skeleton;

/** A skeleton (also strays and wither skeletons). */
public class CraftSkeleton extends CraftCreature implements Skeleton {
	public CraftSkeleton(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}
}
