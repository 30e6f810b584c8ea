// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** The inventory of an open trade window. */
public interface MerchantInventory extends Inventory {
	int getSelectedRecipeIndex();

	Merchant getMerchant();
}
