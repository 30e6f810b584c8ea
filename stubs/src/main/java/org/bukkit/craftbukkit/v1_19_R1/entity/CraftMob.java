// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.loot.LootTable;

/** A mob: a living entity with goals (in its Minecraft handle), a target and a loot table for its drops. */
public class CraftMob extends CraftLivingEntity implements Mob {
	private LivingEntity mTarget;
	private LootTable mLootTable;
	private long mSeed;

	public CraftMob(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
		setRemoveWhenFarAway(true);
	}

	@Override
	protected net.minecraft.world.entity.Entity createHandle() {
		return new net.minecraft.world.entity.EntityInsentient(this);
	}

	@Override
	public net.minecraft.world.entity.EntityInsentient getHandle() {
		return (net.minecraft.world.entity.EntityInsentient) super.getHandle();
	}

	@Override
	public void tick() {
		if (mTarget != null && !mTarget.isValid()) {
			mTarget = null;
		}
		super.tick();
	}

	@Override
	public LivingEntity getTarget() {
		return mTarget;
	}

	/**
	 * Calls no EntityTargetEvent, unlike the server, which calls one with reason CUSTOM.
	 */
	@Override
	public void setTarget(LivingEntity target) {
		mTarget = target == this ? null : target;
	}

	@Override
	public LootTable getLootTable() {
		return mLootTable;
	}

	@Override
	public void setLootTable(LootTable table) {
		mLootTable = table;
	}

	@Override
	public long getSeed() {
		return mSeed;
	}
}
