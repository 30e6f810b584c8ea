// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.MerchantRecipe;

/** A villager: profession, biome type and trades. */
public class CraftVillager extends CraftAgeable implements Villager {
	private Profession mProfession = Profession.NONE;
	/**
	 * Always plains at creation here, while the real server picks the type from the biome where
	 * the villager spawns.
	 */
	private Type mVillagerType = Type.PLAINS;
	private List<MerchantRecipe> mRecipes = new ArrayList<>();
	private HumanEntity mTrader;

	public CraftVillager(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public void setProfession(Profession profession) {
		mProfession = profession;
	}

	@Override
	public void setVillagerType(Type type) {
		mVillagerType = type;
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

	/** Set while a player trades with this villager. */
	public void setTrader(HumanEntity trader) {
		mTrader = trader;
	}
}
