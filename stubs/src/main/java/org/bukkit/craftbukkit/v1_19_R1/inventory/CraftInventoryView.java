// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An open window: a top inventory over the player's own. */
public class CraftInventoryView extends InventoryView {
	private final HumanEntity mPlayer;
	private final Inventory mTop;
	private final String mTitle;

	public CraftInventoryView(HumanEntity player, Inventory top, String title) {
		mPlayer = player;
		mTop = top;
		mTitle = title;
	}

	@Override
	public Inventory getTopInventory() {
		return mTop;
	}

	@Override
	public Inventory getBottomInventory() {
		return mPlayer.getInventory();
	}

	@Override
	public HumanEntity getPlayer() {
		return mPlayer;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
}
