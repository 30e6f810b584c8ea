// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public interface Item extends Entity {
	ItemStack getItemStack();

	void setItemStack(ItemStack stack);

	void setPickupDelay(int delay);

	void setCanMobPickup(boolean canMobPickup);
}
