// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;

/** A lingering cloud: radius, duration (gone when its age passes its wait time plus duration). */
public class CraftAreaEffectCloud extends CraftEntity implements AreaEffectCloud {
	private int mWaitTime = 20;
	private float mRadius = 3.0f;
	private int mDuration = 600;

	public CraftAreaEffectCloud(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void tick() {
		super.tick();
		if (!isRemoved() && getTicksLived() >= mWaitTime + mDuration) {
			remove();
		}
	}

	@Override
	public double getWidth() {
		return mRadius * 2;
	}

	@Override
	public void setRadius(float radius) {
		mRadius = radius;
	}

	@Override
	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void setWaitTime(int ticks) {
		mWaitTime = ticks;
	}
}
