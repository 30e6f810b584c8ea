// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;

/** A walking mob (zombies, spiders, golems, ...). */
public class CraftCreature extends CraftMob implements Creature {
	public CraftCreature(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	protected net.minecraft.world.entity.Entity createHandle() {
		return new net.minecraft.world.entity.EntityCreature(this);
	}

	@Override
	public net.minecraft.world.entity.EntityCreature getHandle() {
		return (net.minecraft.world.entity.EntityCreature) super.getHandle();
	}
}
