/*
 * Keeps one player's progress in one profession (level, XP, known recipes and at most one running
 * craft) and builds the six-row crafting menu for it. The menu lists up to twelve recipes per page
 * on the left and shows the chosen recipe's result and six ingredient slots on the right. Each
 * recipe or page click reopens the whole menu with a new start index or chosen recipe. The craft
 * button checks the slotted items against the recipe, takes the needed amounts and hands them to
 * the profession's action, whose runnable is kept in mRunnable.
 */
package me.Ralvimex.professions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProfessionData
{
	public final ProfessionType mProfessionType;
	
	public int mLevel;
	public int mXP;
	
	public List<ProfessionRecipe> mRecipes;
	/**
	 * Non-null while a craft is running; the craft button refuses to start another while it is
	 * set.
	 */
	public ProfessionRunnable mRunnable;
	
	public ProfessionData(ProfessionType professionType)
	{
		mLevel = 1;
		mXP = 0;
		
		mRecipes = new ArrayList<>();
		mRunnable = null;
		mProfessionType = professionType;
	}
	
	/**
	 * Matches ids ignoring case and returns null when no recipe has that id.
	 */
	public ProfessionRecipe getRecipe(String id)
	{
		for (ProfessionRecipe recipe : mRecipes)
		{
			if (recipe.mId.equalsIgnoreCase(id))
			{
				return recipe;
			}
		}
		return null;
	}
	
	/**
	 * startingIndex is the position in mRecipes of the first recipe on this page, and pickedRecipe
	 * fills the result, ingredients and craft button on the right; a null pickedRecipe is treated
	 * as having no recipes.
	 */
	public void openProfessionMenu(Core plugin, Player player, Location craftingLoc, int startingIndex, ProfessionRecipe pickedRecipe)
	{
		// Nothing to show if we have no recipes
		if (pickedRecipe == null)
		{
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You need to learn some recipes first before you can open this menu!");
			return;
		}
		
		// Prep a base menu page
		MenuPage page = new MenuPage(player, mProfessionType.getName() + " Crafting Menu", 6 * 9);
		
		// Setup bevels
		ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName("" + ChatColor.RED);
		filler.setItemMeta(fillerMeta);
	
		// The diagram's rows map onto the six inventory rows, so the true cells draw a black frame
		// around the outer edge.
		page.setMenuElementDiagram(new MenuItem(filler),
		
			new Boolean[][] 
				{
					{true,true,true,true,true,true,true,true,true	},
						
					{true,false,false,false,false,false,false,false,true},
					{true,false,false,false,false,false,false,false,true},
					{true,false,false,false,false,false,false,false,true},
					{true,false,false,false,false,false,false,false,true},
					
					{true,true,true,true,true,true,true,true,true	}
				}
		
		);
		
		// Setup the divider
		ItemStack filler1 = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		ItemMeta fillerMeta1 = filler1.getItemMeta();
		fillerMeta1.setDisplayName("" + ChatColor.RED);
		filler1.setItemMeta(fillerMeta1);
	
		// Column 4 of rows 1 to 4 forms the grey divider between the recipe list on the left and
		// the crafting area on the right.
		page.setMenuElementDiagram(new MenuItem(filler1),
		
			new Boolean[][] 
				{
					{ false, false, false, false, false, false, false, false, false },
					{ false, false, false, false, true,  false, false, false, false },
					{ false, false, false, false, true,  false, false, false, false },
					{ false, false, false, false, true,  false, false, false, false },
					{ false, false, false, false, true,  false, false, false, false },
					{ false, false, false, false, false, false, false, false, false }
				}
		
		);
		
		// Display provided recipes
		int slot = 10;
		// Stops after twelve recipes or at the end of the list, whichever comes first; e.g. with
		// 15 recipes and startingIndex 12, only indexes 12 to 14 are drawn.
		for (int i = startingIndex; i < startingIndex + 12 && i < mRecipes.size(); ++i)
		{
			final ProfessionRecipe recipe = mRecipes.get(i);
			
			// Passes whether this recipe is the chosen one, and true for the second flag, to build
			// the list icon; the result icon on the right passes false for both.
			MenuItem menuItem = new MenuItem(recipe.getResultWithRecipe(plugin, recipe.mId.equals(pickedRecipe.mId), true));
			
			menuItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					// Switch to the selected recipe, unless it is already selected
					if (recipe.mId.equalsIgnoreCase(pickedRecipe.mId))
					{
						FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You already have that recipe selected!");
					}
					else
					{
						// Keeps the same page but changes the chosen recipe, which redraws the
						// result, ingredient slots and craft button.
						openProfessionMenu(plugin, player, craftingLoc, startingIndex, recipe);
						
						player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 2.0f);
						player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1.0f, 1.25f);
						player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.8f);
					}
				}
			});
			
			page.setMenuElement(menuItem, slot);
			
			// Place next item in the next slot
			slot++;
			int[] invCoords = Utils.getInventoryCoords(slot);
			
			// Row 1 starts at slot 10, so recipes fill 10, 11 and 12; reaching 13, the divider
			// column, adds 6 to land on 19 in the next row. Each row thus holds three recipes, and
			// rows 1 to 4 hold twelve, matching the page size.
			if (invCoords[1] == 4)
			{
				// Skip the divider and the right half, moving to the next row
				slot += 6;
			}
		}
		
		// Place Next Page handler if we have more items left
		int nextIndex = startingIndex + 12;
		// The Next Page arrow goes in the top border and appears only when recipes remain past
		// this page.
		if (nextIndex < mRecipes.size())
		{
			ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					openProfessionMenu(plugin, player, craftingLoc, nextIndex, pickedRecipe);
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 2.0f);
				}
			});
			page.setMenuElement(nextItem, 2);
		}
		
		// Place Previous Page handler if we are not on the first page
		int prevIndex = startingIndex - 12;
		// Previous Page sits in the bottom border at slot 47 of 54 and shows from the second page
		// on.
		if (prevIndex >= 0)
		{
			ItemStack nextArrow = new ItemStack(Material.SPECTRAL_ARROW);
			ItemMeta nextMeta = nextArrow.getItemMeta();
			nextMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
			nextArrow.setItemMeta(nextMeta);
			MenuItem nextItem = new MenuItem(nextArrow);
			nextItem.setAction(new CodeSnip()
			{
				@Override
				public void run()
				{
					openProfessionMenu(plugin, player, craftingLoc, prevIndex, pickedRecipe);
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 2.0f);
				}
			});
			page.setMenuElement(nextItem, page.inv.getSize() - 7);
		}
		
		// Place the pure result in the right section
		MenuItem resultItem = new MenuItem(pickedRecipe.getResultWithRecipe(plugin, false, false));
		page.setMenuElement(resultItem, 15);
		
		// Six slots in a three-by-two block in rows 3 and 4, columns 5 to 7; their MenuSlot
		// objects are kept in ingSlots so the craft icon and button can read what the player
		// placed.
		int[] ingIndexes = new int[] { 32, 33, 34, 41, 42, 43 };
		MenuSlot[] ingSlots = new MenuSlot[ingIndexes.length];
		for (int i = 0; i < ingIndexes.length; ++i)
		{
			int ingSlot = ingIndexes[i];
			
			// Place item slot for holding ingredients
			ItemStack item = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.GOLD + "Recipe Ingredient Slot");
			meta.setLore(Arrays.asList(
				ChatColor.YELLOW + "Place a Recipe Ingredient here.",
				ChatColor.YELLOW + "which will be used to craft the",
				ChatColor.YELLOW + "item specified",
				"",
				ChatColor.GRAY + "Recipe Ingredients can typically",
				ChatColor.GRAY + "be any item."
			));
			item.setItemMeta(meta);
			
			MenuSlot menuSlot = new MenuSlot(item, check -> null);
			
			page.setMenuElement(menuSlot, ingSlot);
			
			ingSlots[i] = menuSlot;
		}
		
		// Construct the Craft Icon
		ItemStack craftIcon = new ItemStack(mProfessionType.getCraftIcon());
		ItemMeta craftMeta = craftIcon.getItemMeta();
		craftMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
		craftMeta.setDisplayName(ChatColor.GREEN + "Craft Item");
		// This first lore matches what update() rebuilds, minus the glint and warning; ingredient
		// ids the item manager doesn't know are left out.
		List<String> lore = new ArrayList<>();
		lore.add("");
		lore.add(pickedRecipe.mResult.mTier.getSubColor() + " Recipe Ingredients:");
		
		for (String itemId : pickedRecipe.mIngredients.keySet())
		{
			RPGItem rpgIngredient = plugin.mItemManager.getItem(itemId);
			if (rpgIngredient != null)
			{
				lore.add(rpgIngredient.mTier.getSubColor() + "  - [" + rpgIngredient.mTier.getColor() + rpgIngredient.mDisplayName + rpgIngredient.mTier.getSubColor() + "] x" + pickedRecipe.mIngredients.get(itemId));
			}
		}
		
		craftMeta.setLore(lore);
		craftIcon.setItemMeta(craftMeta);
		MenuItem craftItem = new MenuItem(craftIcon)
		{
			@Override
			public void update()
			{
				ItemMeta meta = mIcon.getItemMeta();
				// Removed first so a glint from an earlier check does not stay once the
				// ingredients stop matching.
				meta.removeEnchant(Enchantment.ARROW_DAMAGE);
				List<String> lore = new ArrayList<>();
				List<ItemStack> ingredients = new ArrayList<>();
				
				// Empty slots are skipped, so checkIngredients sees only items actually placed.
				for (MenuSlot menuSlot : ingSlots)
				{
					if (menuSlot.mSlotItem != null)
					{
						ingredients.add(menuSlot.mSlotItem);
					}
				}
				
				lore.add("");
				lore.add(pickedRecipe.mResult.mTier.getSubColor() + " Recipe Ingredients:");
				for (String itemId : pickedRecipe.mIngredients.keySet())
				{
					RPGItem rpgIngredient = plugin.mItemManager.getItem(itemId);
					if (rpgIngredient != null)
					{
						lore.add(rpgIngredient.mTier.getSubColor() + "  - [" + rpgIngredient.mTier.getColor() + rpgIngredient.mDisplayName + rpgIngredient.mTier.getSubColor() + "] x" + pickedRecipe.mIngredients.get(itemId));
					}
				}
				
				// Glimmer if it can be crafted
				if (pickedRecipe.checkIngredients(ingredients))
				{
					meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
				}
				else
				{
					lore.add("");
					lore.add(FormattedMessage.getMessage(player, MessageFormat.WARNING, ChatColor.RED + "Invalid Ingredients"));
				}
				
				meta.setLore(lore);
				mIcon.setItemMeta(meta);
			}
		};
		// Captured because inside the anonymous CodeSnip below, this would refer to the CodeSnip
		// and not to this ProfessionData.
		ProfessionData professionData = this;
		craftItem.setAction(new CodeSnip()
		{
			@Override
			public void run()
			{
				List<ItemStack> ingredients = new ArrayList<>();
				
				for (MenuSlot menuSlot : ingSlots)
				{
					if (menuSlot.mSlotItem != null)
					{
						ingredients.add(menuSlot.mSlotItem);
					}
				}
				
				// Only one craft per profession may run at a time.
				if (mRunnable != null)
				{
					FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You are currently crafting something for this profession!");
				}
				else if (pickedRecipe.checkIngredients(ingredients))
				{
					List<ItemStack> usedIngredients = new ArrayList<>();
					
					// For each ingredient id, walks the slots in order and takes from matching RPG
					// items until the needed amount is met. E.g. needing 5 with stacks of 3 and 4:
					// the 3-stack is taken whole and amt drops to 2, then the 4-stack is split, a
					// copy of 2 is recorded and 2 stay in the slot.
					for (String ingId : pickedRecipe.mIngredients.keySet())
					{
						Integer amt = pickedRecipe.mIngredients.get(ingId);
						
						for (MenuSlot menuSlot : ingSlots)
						{
							ItemStack item = menuSlot.mSlotItem;
							
							if (item != null)
							{
								RPGItem rpgItem = Utils.getRPGItem(item);
								
								if (rpgItem != null)
								{
									if (rpgItem.mId.equalsIgnoreCase(ingId))
									{
										// Have to split the stack
										if (item.getAmount() > amt)
										{
											ItemStack clone = item.clone();
											clone.setAmount(amt);
											
											usedIngredients.add(clone);
											item.setAmount(item.getAmount() - amt);
											
											break;
										}
										else
										{
											usedIngredients.add(item.clone());
											amt -= item.getAmount();
											item.setAmount(-1);
										}
									}
								}
							}
						}
					}
					
					// The runnable gets clones of the used items, not the slot stacks themselves.
					mRunnable = mProfessionType.getAction().craftRunnable(player, craftingLoc, pickedRecipe.mResult, usedIngredients);
					
					mRunnable.mResultAmount = pickedRecipe.mResultAmount;
					mRunnable.mProfessionData = professionData;
					mRunnable.spawnItem(craftingLoc);
					// Runs the first tick at once and then every 20 server ticks.
					mRunnable.runTaskTimer(plugin, 0, 20);
					player.closeInventory();
				}
				else
				{
					FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Ingredients!");
				}
			}
		});
		page.setMenuElement(craftItem, 24);
		
		page.displayMenu();
	}

	/**
	 * Writes only level, XP and recipe ids; the profession type, the recipe objects and any
	 * running craft are not saved.
	 */
	public JsonObject getAsJsonObject()
	{
		JsonObject jsonObject = new JsonObject();
		
		jsonObject.addProperty("level", mLevel);
		jsonObject.addProperty("xp", mXP);
		
		JsonArray recipes = new JsonArray();
		for (ProfessionRecipe recipe : mRecipes)
		{
			recipes.add(recipe.mId);
		}
		jsonObject.add("recipes", recipes);
		
		return jsonObject;
	}
}
