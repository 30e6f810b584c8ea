// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.List;

/** Something that offers trades. */
public interface Merchant {
	void setRecipes(List<MerchantRecipe> recipes);

	MerchantRecipe getRecipe(int index);

	int getRecipeCount();

	boolean isTrading();
}
