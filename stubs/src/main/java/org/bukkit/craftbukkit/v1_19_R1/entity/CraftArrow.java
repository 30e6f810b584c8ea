// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

/** A plain (possibly tipped) arrow. */
public class CraftArrow extends CraftAbstractArrow implements Arrow {
	public CraftArrow(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}
}
