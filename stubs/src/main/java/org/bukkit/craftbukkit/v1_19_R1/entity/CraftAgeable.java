// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

/** A creature that grows up: a negative age is a baby, which ages toward zero each tick. */
public class CraftAgeable extends CraftCreature implements Ageable {
	private int mAge;

	public CraftAgeable(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void tick() {
		super.tick();
		if (mAge < 0) {
			mAge++;
		} else if (mAge > 0) {
			mAge--;
		}
	}

	public boolean isAdult() {
		return mAge >= 0;
	}

	@Override
	public void setAdult() {
		if (!isAdult()) {
			mAge = 0;
		}
	}
}
