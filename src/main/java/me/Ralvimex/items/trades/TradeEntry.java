/*
 * One trade row: two ingredient stacks and a result, given directly or read from a chest column.
 */
package me.Ralvimex.items.trades;

import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TradeEntry {

	/**
	 * Reads one column across three rows: slot 2 gives ingredients from slots 2 and 11 and the
	 * result from slot 20.
	 */
	public TradeEntry(Inventory inventory, int slot) {
		mIngredientOne = inventory.getItem(slot);
		mIngredientTwo = inventory.getItem(slot + 9);
		
		mResult = inventory.getItem(slot + 18);
	}
	
	public TradeEntry(ItemStack ingredientOne, ItemStack ingredientTwo, ItemStack result) {
		mIngredientOne = ingredientOne;
		mIngredientTwo = ingredientTwo;
		
		mResult = result;
	}
	
	public ItemStack mIngredientOne;
	public ItemStack mIngredientTwo;
	
	public final ItemStack mResult;
	
	public QuestComponent mComponent;
	
}
