// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

/** The three slots of a trade window (two inputs and the result) of a merchant. */
public class CraftMerchantInventory extends CraftInventory implements MerchantInventory {
	private final Merchant mMerchant;
	private int mSelectedRecipe;

	public CraftMerchantInventory(Merchant merchant, String title) {
		super(null, 3, title, InventoryType.MERCHANT);
		mMerchant = merchant;
	}

	/** The trade picked in the recipe list: a window opens on the first. */
	@Override
	public int getSelectedRecipeIndex() {
		return mSelectedRecipe;
	}

	/** The player picked the recipe at this index (after the trade select event). */
	public void setSelectedRecipeIndex(int index) {
		mSelectedRecipe = index;
	}

	@Override
	public Merchant getMerchant() {
		return mMerchant;
	}
}
