// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** One trade: up to two ingredients for a result. */
public class MerchantRecipe implements Recipe {
	private final ItemStack mResult;
	private final List<ItemStack> mIngredients = new ArrayList<>();
	private int mUses;
	private int mMaxUses;
	private boolean mExperienceReward;
	private int mVillagerExperience;
	private float mPriceMultiplier;

	public MerchantRecipe(ItemStack result, int maxUses) {
		this(result, 0, maxUses, false);
	}

	public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
		this(result, uses, maxUses, experienceReward, 0, 0.0f);
	}

	public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience,
			float priceMultiplier) {
		mResult = result;
		mUses = uses;
		mMaxUses = maxUses;
		mExperienceReward = experienceReward;
		mVillagerExperience = villagerExperience;
		mPriceMultiplier = priceMultiplier;
	}

	@Override
	public ItemStack getResult() {
		// A copy, so changing it leaves the recipe as is, unlike Bukkit, which returns the stored
		// stack.
		return mResult.clone();
	}

	public void addIngredient(ItemStack item) {
		if (mIngredients.size() >= 2) {
			throw new IllegalArgumentException("A merchant recipe takes at most two ingredients");
		}
		mIngredients.add(item.clone());
	}

	public List<ItemStack> getIngredients() {
		List<ItemStack> copy = new ArrayList<>();
		for (ItemStack item : mIngredients) {
			copy.add(item.clone());
		}
		return copy;
	}
}
