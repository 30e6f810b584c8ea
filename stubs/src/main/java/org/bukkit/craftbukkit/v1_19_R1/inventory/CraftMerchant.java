// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

/** A merchant with a title and a list of trades, not tied to an entity. */
public class CraftMerchant implements Merchant {
	private final String mTitle;
	private List<MerchantRecipe> mRecipes = new ArrayList<>();
	private HumanEntity mTrader;

	public CraftMerchant(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setRecipes(List<MerchantRecipe> recipes) {
		mRecipes = new ArrayList<>(recipes);
	}

	@Override
	public MerchantRecipe getRecipe(int index) {
		return mRecipes.get(index);
	}

	@Override
	public int getRecipeCount() {
		return mRecipes.size();
	}

	@Override
	public boolean isTrading() {
		return mTrader != null;
	}

	/** Set while a player has the trade window open. */
	public void setTrader(HumanEntity trader) {
		mTrader = trader;
	}
}
