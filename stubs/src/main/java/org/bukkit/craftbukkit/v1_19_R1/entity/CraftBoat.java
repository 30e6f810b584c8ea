// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.TreeSpecies;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;

/** A boat: a vehicle for up to two. */
public class CraftBoat extends CraftEntity implements Boat {
	private TreeSpecies mWood = TreeSpecies.GENERIC;

	public CraftBoat(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void setWoodType(TreeSpecies species) {
		mWood = species;
	}

	@Override
	public boolean addPassenger(org.bukkit.entity.Entity passenger) {
		return getPassengers().size() < 2 && super.addPassenger(passenger);
	}
}
