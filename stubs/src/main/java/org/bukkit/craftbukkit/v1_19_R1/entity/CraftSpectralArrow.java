// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SpectralArrow;

/** A spectral arrow: makes what it hits glow. */
public class CraftSpectralArrow extends CraftAbstractArrow implements SpectralArrow {
	public CraftSpectralArrow(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}
}
