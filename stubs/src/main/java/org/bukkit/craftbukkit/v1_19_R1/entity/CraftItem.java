// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * A dropped item: its stack, a pickup delay that counts down, and despawn after five minutes. It moves by
 * its velocity, which gravity (0.04) and drag (0.98) change, and comes to rest on top of a solid block.
 */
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
		Vector velocity = getVelocity();
		if (hasGravity()) {
			velocity.setY(velocity.getY() - 0.04);
		}
		Location next = mLocation.clone().add(velocity);
		if (velocity.getY() < 0 && next.getBlock().getType().isSolid()) {
			next.setY(next.getBlockY() + 1);
			velocity = new Vector(0, 0, 0);
		}
		mLocation = next;
		setVelocity(velocity.multiply(0.98));
		if (mPickupDelay > 0 && mPickupDelay != Short.MAX_VALUE) {
			mPickupDelay--;
		}
		if (mWillAge && getTicksLived() >= LIFETIME) {
			remove();
		}
	}

	/**
	 * The player touches the item: once its pickup delay ran out, PlayerAttemptPickupItemEvent (with what
	 * would not fit); unless cancelled, and unless another player owns the item, what fits goes into the
	 * inventory, and the item is removed once all of it did.
	 */
	public void pickUp(CraftPlayer player) {
		if (mPickupDelay > 0 || isRemoved() || mStack.getType().isAir()) {
			return;
		}
		int room = 0;
		for (int slot = 0; slot < 36; slot++) {
			ItemStack there = player.getInventory().getItem(slot);
			room += there == null ? mStack.getMaxStackSize() : there.isSimilar(mStack) ? Math.max(0, there.getMaxStackSize() - there.getAmount()) : 0;
		}
		PlayerAttemptPickupItemEvent event = new PlayerAttemptPickupItemEvent(player, this, Math.max(0, mStack.getAmount() - room));
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled() || isRemoved() || mOwner != null && !mOwner.equals(player.getUniqueId())) {
			return;
		}
		Map<Integer, ItemStack> left = player.getInventory().addItem(mStack);
		if (left.isEmpty()) {
			remove();
		} else {
			mStack = left.get(0);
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

	/**
	 * Only stored: no mob ever picks items up in this stub, unlike the server, where this flag
	 * decides whether mobs may.
	 */
	@Override
	public void setCanMobPickup(boolean canMobPickup) {
		mCanMobPickup = canMobPickup;
	}
}
