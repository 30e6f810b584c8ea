// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

/** The three slots of a trade window (two inputs and the result) of a merchant. */
public class CraftMerchantInventory extends CraftInventory implements MerchantInventory {
	private final Merchant mMerchant;

	public CraftMerchantInventory(Merchant merchant, String title) {
		super(null, 3, title, InventoryType.MERCHANT);
		mMerchant = merchant;
	}

	/** The trade shown: a window opens on the first, and the stand-in has no client to pick another. */
	@Override
	public int getSelectedRecipeIndex() {
		return 0;
	}

	@Override
	public Merchant getMerchant() {
		return mMerchant;
	}
}
