// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item: its stack, a pickup delay that counts down, and despawn after five minutes. */
public class CraftItem extends CraftEntity implements Item {
	private static final int LIFETIME = 6000;

	private ItemStack mStack = new ItemStack(Material.STONE);
	private int mPickupDelay = 10;
	private boolean mWillAge = true;
	private UUID mOwner;
	private boolean mCanMobPickup = true;

	public CraftItem(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void tick() {
		super.tick();
		if (mPickupDelay > 0 && mPickupDelay != Short.MAX_VALUE) {
			mPickupDelay--;
		}
		if (mWillAge && getTicksLived() >= LIFETIME) {
			remove();
		}
	}

	@Override
	public String getName() {
		return getCustomName() != null ? getCustomName() : "Item";
	}

	@Override
	public ItemStack getItemStack() {
		return mStack;
	}

	@Override
	public void setItemStack(ItemStack stack) {
		mStack = stack == null ? new ItemStack(Material.AIR) : stack.clone();
	}

	@Override
	public void setPickupDelay(int delay) {
		mPickupDelay = Math.min(delay, Short.MAX_VALUE);
	}

	@Override
	public UUID getOwner() {
		return mOwner;
	}

	@Override
	public void setCanMobPickup(boolean canMobPickup) {
		mCanMobPickup = canMobPickup;
	}
}
