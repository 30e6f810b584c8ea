// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe whose ingredients may lie anywhere in the grid. */
public class ShapelessRecipe implements Recipe {
	private final NamespacedKey mKey;
	private final ItemStack mResult;
	private final List<ItemStack> mIngredients = new ArrayList<>();

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		mKey = key;
		mResult = new ItemStack(result);
	}

	public ShapelessRecipe addIngredient(Material ingredient) {
		return addIngredient(1, ingredient);
	}

	public ShapelessRecipe addIngredient(int count, Material ingredient) {
		if (mIngredients.size() + count > 9) {
			throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
		}
		for (int i = 0; i < count; i++) {
			mIngredients.add(new ItemStack(ingredient, 1));
		}
		return this;
	}

	@Override
	public ItemStack getResult() {
		return mResult.clone();
	}
}
