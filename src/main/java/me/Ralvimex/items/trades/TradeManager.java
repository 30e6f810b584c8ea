/*
 * Loads trade menus from YAML and JSON files, opens them for players and converts trade papers
 * into the items players see. A paper is a PAPER stack whose first lore line reads "COIN:<amount>"
 * or "ITEM: <id>"; getItemFromPaper, getCoinCost and getRPGItem parse that line alike, and
 * getPaperFromJson writes it. openTrade records each player's open trade and marks item values for
 * buyback menus; removeTrade drops the record and rebuilds tagged items from current definitions.
 */
package me.Ralvimex.items.trades;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeManager {

	private Core mPlugin;
	
	public TradeManager(Core plugin) {
		mPlugin = plugin;
	}
	
	/**
	 * Filled by loadTrades, which clears it first, so a reload replaces every trade.
	 */
	private List<Trade> mTrades = new ArrayList<>();
	/**
	 * Maps a player's UUID to the trade they last opened; entries leave only through removeTrade.
	 */
	private Map<UUID, Trade> mMerchants = new HashMap<>();
	
	public List<Trade> getTrades() {
		return mTrades;
	}
	
	/**
	 * Opens the menu before recording it; for buyback menus the value lines are appended after any
	 * existing lore.
	 */
	public void openTrade(Player player, Trade trade) {
		trade.openTradeMenu(player);
		mMerchants.put(player.getUniqueId(), trade);
		
		if (trade.mBuybacks) {
			//loop all items and find if RPG tagged and put a value line
			PlayerInventory inventory = player.getInventory();
			JsonParser parser = new JsonParser();
			
			// Only stacks carrying the ItemJsonNBTTag string are touched; that string is parsed
			// back into an RPGItem to read its value.
			for (ItemStack item : inventory.getContents()) {
				if (item != null && item.getType() != Material.AIR) {
					NBTItem nbt = new NBTItem(item);
					if (nbt.hasKey("ItemJsonNBTTag")) {
						RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
						ItemMeta meta = item.getItemMeta();
						List<String> lore = new ArrayList<String>();
						if (meta.hasLore()) {
							lore = meta.getLore();
						}
						lore.add(ChatColor.GRAY + "---------------");
						// A value of zero or below shows "No Value" instead of a number.
						if (rpgItem.mValue > 0) {
							lore.add(ChatColor.GREEN + "[" + ChatColor.WHITE + "Value: " + Utils.getColor("#a7ff8a") + rpgItem.mValue + ChatColor.GREEN + "]");
						} else {
							lore.add(ChatColor.RED + "[" + Utils.getColor("#ff8787") + "No Value" + ChatColor.RED + "]");
						}
						meta.setLore(lore);
						item.setItemMeta(meta);
					}
				}
			}
			Utils.updateInventory(player);
		}
	}
	
	/**
	 * Clears the player's open trade and rebuilds every tagged stack, walking slots by index so
	 * each result can be written back with setItem.
	 */
	public void removeTrade(Player player) {
		mMerchants.remove(player.getUniqueId());
		PlayerInventory inventory = player.getInventory();
		JsonParser parser = new JsonParser();
		for (int i = 0; i < inventory.getContents().length; i++) {
			ItemStack item = inventory.getContents()[i];
			if (item != null && item.getType() != Material.AIR) {
				NBTItem nbt = new NBTItem(item);
				if (nbt.hasKey("ItemJsonNBTTag")) {
					RPGItem rpgItem = mPlugin.mItemManager.constructItem(parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject());
					// A null item means the stored JSON could not be built; the player is told and
					// the stack is left as is.
					if (rpgItem != null) {
						//Update item
						RPGItem updated = mPlugin.mItemManager.getItem(rpgItem.mId);
						// With no current definition for the id, the stack is refreshed from its
						// own stored data.
						if (updated == null) {
							inventory.setItem(i, rpgItem.updateItemStack(item));
							continue;
						}
						//Copy the json of the current item definition
						JsonObject newJson = parser.parse(updated.mJson.toString()).getAsJsonObject();
						//Carry the old refinement data into the new json
						if (rpgItem instanceof RPGRefineable) {
							// Refinement data comes from the old item, but when the definition is
							// refineable too its XP overwrites the old XP before updateLevel
							// recomputes the level; the result replaces "refinement" in the JSON
							// copy, which was made by reparsing text so the definition's own mJson
							// stays unchanged.
							RPGRefineable refineable = (RPGRefineable) rpgItem;
							RefinementData refinementData = refineable.getRefinementData();
							if (updated instanceof RPGRefineable) {
								RPGRefineable updatedRefineable = (RPGRefineable) updated;
								refinementData.mRefinementXP = updatedRefineable.getRefinementData().mRefinementXP;
							}
							refinementData.updateLevel();
							newJson.add("refinement", refinementData.getAsJsonObject());
						}
						
						// If the merged JSON fails to build, the stack is refreshed from the old
						// item instead.
						updated = mPlugin.mItemManager.constructItem(newJson);
						if (updated != null) {
							inventory.setItem(i, updated.updateItemStack(item));
						} else {
							inventory.setItem(i, rpgItem.updateItemStack(item));
						}
					} else {
						player.sendMessage(ChatColor.RED + "One of your items could not update correctly! Please report this!");
					}
				}
			}
		}
		Utils.updateInventory(player);
	}
	
	public Trade getTrade(Player player) {
		return mMerchants.get(player.getUniqueId());
	}
	
	/**
	 * Linear search; the first matching id wins, null if none.
	 */
	public Trade getTrade(String id) {
		for (Trade trade : mTrades) {
			if (trade.mId.equals(id)) {
				return trade;
			}
		}
		return null;
	}
	
	/**
	 * Turns a trade paper into its display item: a coin cost paper becomes a coin
	 * item, an item paper becomes the referenced RPG item. Anything else is returned as is.
	 */
	public ItemStack getItemFromPaper(ItemStack item, boolean received) {
		// Only a PAPER with lore is parsed; null becomes an AIR stack and any other stack is
		// returned unchanged.
		if (item != null && item.getType() == Material.PAPER) {
			ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				List<String> lore = meta.getLore();
				String line = lore.get(0);
				// The text before the first colon of the first lore line picks the case, ignoring
				// letter case.
				String[] split = line.split(":");
				//Coin check
				if (split[0].equalsIgnoreCase("coin")) {
					// Utils.getCoinCounts splits the total into silver, gold and platinum counts
					// at indices 0, 1 and 2.
					int coins = Integer.parseInt(split[1].trim());
					//Calculate coin types
					int[] coinCounts = Utils.getCoinCounts(coins);
					int platinumCoins = coinCounts[2];
					int goldCoins = coinCounts[1];
					int silverCoins = coinCounts[0];
					//Make new item stack
					ItemStack newItem = new ItemStack(Material.SUNFLOWER);
					ItemMeta newMeta = newItem.getItemMeta();
					newMeta.setDisplayName(Utils.getColor("#8bff85") + (ChatColor.UNDERLINE + "Coin Cost"));
					lore = new ArrayList<String>();
					String costString = "";
					// Platinum and gold are omitted when zero, silver always shows: 5 silver, 0
					// gold, 2 platinum render as "2p, 5s".
					if (platinumCoins > 0) {
						costString += Utils.getColor("#c5dde6") + platinumCoins + "p, ";
					}
					if (goldCoins > 0) {
						costString += Utils.getColor("#ffd633") + goldCoins + "g, ";
					}
					costString += Utils.getColor("#ffffff") + silverCoins + "s";
					lore.add(costString);
					newMeta.setLore(lore);
					newItem.setItemMeta(newMeta);
					return newItem;
					//RPG Item check
				} else if (split[0].equalsIgnoreCase("item")) {
					//Get item name from combination
					String itemSearch = "";
					// Rejoins every piece after the prefix so ids containing colons survive:
					// "ITEM: a:b" splits into "ITEM", " a", "b" and becomes "a:b" after trimming.
					for (int i = 1; i < split.length; i++) {
						itemSearch += split[i];
						if (i + 1 < split.length) {
							itemSearch += ":";
						}
					}
					itemSearch = itemSearch.trim();
					RPGItem rpgItem = mPlugin.mItemManager.getItem(itemSearch);
					if (rpgItem != null) {
						ItemStack itemStack = rpgItem.getItemStack();
						// The paper's stack size carries over, and received picks the Traded Item
						// or Required Item label.
						itemStack.setAmount(item.getAmount());
						ItemMeta rpgMeta = itemStack.getItemMeta();
						List<String> rpgLore = rpgMeta.getLore();
						rpgLore.add(ChatColor.GRAY + "---------------");
						//Tell them this is an item
						if (!received)
							rpgLore.add(ChatColor.YELLOW + "[" + Utils.getColor("#fff18a") + "Required Item" + ChatColor.YELLOW + "]");
						else
							rpgLore.add(ChatColor.GREEN + "[" + Utils.getColor("#a7ff8a") + "Traded Item" + ChatColor.GREEN + "]");
						rpgMeta.setLore(rpgLore);
						itemStack.setItemMeta(rpgMeta);
						return itemStack;
					}
				}
			}
		}
		// An unknown item id or any other first line falls through here, returning the paper
		// itself.
		if (item == null) return new ItemStack(Material.AIR);
		return item;
	}
	
	/**
	 * Empty ingredients and coin costs always count as available; coins are not checked here.
	 */
	public boolean hasItem(Player player, ItemStack item) {
		if (item == null || item.getType() == Material.AIR) return true;
		
		int coinCost = getCoinCost(item);
		//Is a coin cost
		if (coinCost > 0) {
			return true;
		} else {
			// Item papers are matched by RPG item id, calling findRPGItem with the same slotsFound
			// list and subtracting each found stack's size until the amount is covered; a null
			// find means false.
			RPGItem rpgItem = getRPGItem(item);
			if (rpgItem != null) {
				int neededAmount = item.getAmount();
				//Count specific RPG item until we have found the desired amount
				List<Integer> slotsFound = new ArrayList<>();
				while (neededAmount > 0) {
					ItemStack foundItem = mPlugin.mItemManager.findRPGItem(rpgItem.mId, player.getInventory(), slotsFound);
					if (foundItem == null) return false;
					neededAmount -= foundItem.getAmount();
					if (neededAmount <= 0) return true;
				}
				return false;
			} else {
				//Count normal item until we have found the desired amount
				return player.getInventory().containsAtLeast(item, item.getAmount());
			}
		}
	}

	/**
	 * Mirrors hasItem: empty ingredients and coin costs take nothing.
	 */
	public void removeItem(Player player, ItemStack item) {
		if (item == null || item.getType() == Material.AIR) return;
		
		int coinCost = getCoinCost(item);
		//Is a coin cost
		if (coinCost > 0) {
			return;
		} else {
			RPGItem rpgItem = getRPGItem(item);
			if (rpgItem != null) {
				// Each found stack shrinks by the amount still needed: needing 5 from a stack of 8
				// leaves 3 and needed drops to -3, ending the loop; a null find stops early.
				int neededAmount = item.getAmount();
				//Remove specific RPG item until we have taken the desired amount
				while (neededAmount > 0) {
					ItemStack foundItem = mPlugin.mItemManager.findRPGItem(rpgItem.mId, player.getInventory());
					if (foundItem == null) return;
					int amount = foundItem.getAmount();
					foundItem.setAmount(amount - neededAmount);
					neededAmount -= amount;
				}
			} else {
				//Remove normal item until we have taken the desired amount
				player.getInventory().removeItem(item.clone());
			}
		}
	}
	
	/**
	 * Returns the amount of a coin paper, or 0 for null, non-paper, lore-less or non-coin stacks;
	 * callers treat 0 as no coin cost.
	 */
	public int getCoinCost(ItemStack item) {
		if (item == null || item.getType() != Material.PAPER) return 0;
		
		ItemMeta meta = item.getItemMeta();
		if (meta.hasLore()) {
			List<String> lore = meta.getLore();
			String line = lore.get(0);
			String[] split = line.split(":");
			//Coin check
			if (split[0].equalsIgnoreCase("coin")) {
				// The amount is trimmed first, so "COIN: 250" and "COIN:250" both give 250; a
				// non-numeric amount throws NumberFormatException.
				int coins = Integer.parseInt(split[1].trim());
				return coins;
			}
		}

		return 0;
	}
	
	/**
	 * Resolves an item paper to its current RPGItem definition with the same colon rejoining as
	 * getItemFromPaper; null for other papers or unknown ids.
	 */
	public RPGItem getRPGItem(ItemStack item) {
		if (item == null || item.getType() != Material.PAPER) return null;
		
		ItemMeta meta = item.getItemMeta();
		if (meta.hasLore()) {
			List<String> lore = meta.getLore();
			String line = lore.get(0);
			String[] split = line.split(":");
			//RPG Item check
			if (split[0].equalsIgnoreCase("item")) {
				//Get item name from combination
				String itemSearch = "";
				for (int i = 1; i < split.length; i++) {
					itemSearch += split[i];
					if (i + 1 < split.length) {
						itemSearch += ":";
					}
				}
				itemSearch = itemSearch.trim();
				RPGItem rpgItem = mPlugin.mItemManager.getItem(itemSearch);
				if (rpgItem != null) {
					return rpgItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * A number gives a coin paper, a string gives a single item paper, and an object with "item"
	 * and "amount" gives an item paper of that stack size; null gives AIR.
	 */
	public ItemStack getPaperFromJson(JsonElement value) throws Exception {
		if (value == null) {
			return new ItemStack(Material.AIR);
		}
		if (value.isJsonPrimitive()) {
			ItemStack item = new ItemStack(Material.PAPER);
			ItemMeta meta = item.getItemMeta();
			try {
				// Gson also reads a numeric string such as "5" as an int, so it becomes a coin
				// cost rather than an item id.
				int valueAsInt = value.getAsInt();
				// Zero or negative amounts set no lore, so the paper becomes AIR below.
				if (valueAsInt > 0) {
					meta.setLore(Arrays.asList("COIN:" + valueAsInt));
					item.setItemMeta(meta);
				}
			} catch (Exception e) {
				// Reached when getAsInt throws, as for a non-numeric string; a non-empty string is
				// taken as an item id.
				String valueAsString = value.getAsString();
				if (valueAsString != null && !valueAsString.isEmpty()) {
					meta.setLore(Arrays.asList("ITEM: " + valueAsString));
					item.setItemMeta(meta);
				} else {
					return new ItemStack(Material.AIR);
				}
			}
			//Item meta contains a coin or item
			if (meta.hasLore()) {
				return item;
			} else {
				return new ItemStack(Material.AIR);
			}
		} else {
			JsonObject jsonObject = value.getAsJsonObject();
			if (jsonObject != null) {
				ItemStack item = new ItemStack(Material.PAPER);
				item.setAmount(jsonObject.get("amount").getAsInt());
				ItemMeta meta = item.getItemMeta();
				meta.setLore(Arrays.asList("ITEM: " + jsonObject.get("item").getAsString()));
				item.setItemMeta(meta);
				return item;
			} else {
				throw new Exception("Paper item for Trade is not a proper item!");
			}
		}
	}
	
	/**
	 * Reloads trades from the plugin's "trades" data folder, creating it when absent, and reports
	 * how many were loaded.
	 */
	public void loadTrades() {
		mTrades.clear();
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Trades...");
		JsonParser parser = new JsonParser();
		//Get file directory
		File folder = new File(mPlugin.getDataFolder() + File.separator + "trades");
		if (!folder.exists()) folder.mkdirs();
		
		int loaded = 0;
		for (final File file : folder.listFiles()) {
			loaded += loadTradesFiles(parser, file);
		}
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Trades!");
	}
	

	/**
	 * Walks directories recursively; each .yml or .json file yields at most one trade, other files
	 * are ignored.
	 */
	private int loadTradesFiles(JsonParser parser, final File file) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (final File f : file.listFiles()) {
				loaded += loadTradesFiles(parser, f);
			}
		} else if (file.getName().toLowerCase().endsWith(".yml")) {
			// YAML trades take entries from chests at the "tradeChests" locations; blocks that are
			// not chests are skipped.
			FileConfiguration yml = YamlConfiguration.loadConfiguration(file);
			Trade trade = new Trade(mPlugin, yml.getString("id"), yml.getString("title"));
			trade.mBuybacks = yml.getBoolean("buybacks");
			for (String location : yml.getStringList("tradeChests")) {
				Block block = Utils.getLocation(location, false).getBlock();
				if (block.getState() instanceof Chest) {
					Chest chest = (Chest) block.getState();
					Inventory inv = chest.getInventory();
					//Go through each slot and find item combinations
					for (int i = 0; i < 9; i++) {
						ItemStack item = inv.getItem(i);
						if (item != null && item.getType() != Material.AIR) {
							TradeEntry entry = new TradeEntry(inv, i);
							trade.getTrades().add(entry);
						}
					}
				}
			}
			mTrades.add(trade);
			loaded++;
			//Json
		} else if (file.getName().toLowerCase().endsWith(".json")) {
			// JSON trades need "id", "title", "buybacks" and a "trades" array of objects with
			// "item_1", "item_2" and "result".
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();
				Trade trade = new Trade(mPlugin, json.get("id").getAsString(), json.get("title").getAsString());
				trade.mBuybacks = json.get("buybacks").getAsBoolean();
				for (JsonElement element : json.get("trades").getAsJsonArray()) {
					JsonObject tradeEle = element.getAsJsonObject();
					JsonElement tradeResult = tradeEle.get("result");

					TradeEntry entry = new TradeEntry(getPaperFromJson(tradeEle.get("item_1")), getPaperFromJson(tradeEle.get("item_2")), getPaperFromJson(tradeResult));
					trade.getTrades().add(entry);
				}
				// Added only after every entry parsed, so any error drops the whole file and it
				// counts as zero.
				mTrades.add(trade);
				loaded++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
