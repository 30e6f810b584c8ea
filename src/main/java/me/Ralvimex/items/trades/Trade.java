/*
 * One merchant menu definition: an id, a title, a buybacks flag and a list of trade entries.
 * openTradeMenu builds a fresh Bukkit merchant on every call, turning each entry's papers into
 * display items through the plugin's TradeManager, and can append a sell-only recipe at the end.
 */
package me.Ralvimex.items.trades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Trade {
	
	private final Core mPlugin;

	public Trade(Core plugin, String id, String title) {
		mId = id;
		mTitle = title;
		
		// getTrades returns this same list, so loaders add entries to it directly.
		mTrades = new ArrayList<TradeEntry>();
		
		mPlugin = plugin;
		
		mBuybacks = false;
	}
	
	
	public List<TradeEntry> getTrades() {
		return mTrades;
	}
	
	public void openTradeMenu(Player player) {
		// '&' color codes in the title are translated before display.
		Merchant merchant = Bukkit.createMerchant(ChatColor.translateAlternateColorCodes('&', mTitle));
		List<MerchantRecipe> recipes = new ArrayList<>();
		for (TradeEntry entry : mTrades) {
			// Each recipe allows 999 uses; the result is rendered as a received item and both
			// ingredients as required items.
			MerchantRecipe recipe = new MerchantRecipe(mPlugin.mTradeManager.getItemFromPaper(entry.mResult, true), 999);
			recipe.addIngredient(mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientOne, false));
			recipe.addIngredient(mPlugin.mTradeManager.getItemFromPaper(entry.mIngredientTwo, false));
			recipes.add(recipe);
		}
		
		// The buyback recipe goes last: a coin result with two placeholder sell slots as its
		// ingredients.
		if (mBuybacks) {
			
			ItemStack newItem = new ItemStack(Material.SUNFLOWER);
			ItemMeta newMeta = newItem.getItemMeta();
			newMeta.setDisplayName(Utils.getColor("#8bff85") + (ChatColor.UNDERLINE + "Buyback Coins"));
			List<String> lore = new ArrayList<>();
			lore.add("");
			lore.add(Utils.getColor("#ffffff") + "Sell items to receive coins!");
			newMeta.setLore(lore);
			newItem.setItemMeta(newMeta);
			MerchantRecipe recipe = new MerchantRecipe(newItem, 999);
			for (int i = 0; i < 2; i++) {
				newItem = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
				newMeta = newItem.getItemMeta();
				newMeta.setDisplayName(ChatColor.GRAY + "Sell Slot" + ChatColor.WHITE + " #" + (i + 1));
				newMeta.setLore(Arrays.asList(ChatColor.DARK_GRAY + "Place an item here to sell",
						ChatColor.DARK_RED + "WARNING:" + ChatColor.DARK_GRAY + " This will instantly sell the", ChatColor.DARK_GRAY + "item with no buyback!"));
				newItem.setItemMeta(newMeta);
				recipe.addIngredient(newItem);
			}
			recipes.add(recipe);
			
		}
		
		merchant.setRecipes(recipes);
		
		// The second argument forces the menu open.
		player.openMerchant(merchant, true);
	}
	
	public final String mId;
	public final String mTitle;
	public boolean mBuybacks;
	private List<TradeEntry> mTrades;
}
