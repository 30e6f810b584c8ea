/*
 * Holds the recipe list. loadRecipes reads JSON files under the plugin's professions/recipes
 * folder into ProfessionRecipe objects. constructRecipes then resolves each result id through the
 * item manager, and learnDefaults teaches a player a profession's default recipes. loadRecipes
 * clears the list, so this class sets no results until constructRecipes runs after it.
 */
package me.Ralvimex.professions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class RecipeManager
{
	private final Core mPlugin;
	private List<ProfessionRecipe> mRecipes = new ArrayList<>();

	public RecipeManager(Core plugin)
	{
		mPlugin = plugin;
	}

	public List<ProfessionRecipe> getRecipes()
	{
		// Returns the live list, not a copy, so changes made by callers affect every lookup.
		return mRecipes;
	}

	/**
	 * Linear, case-insensitive search by recipe id; the first match wins, and null is returned
	 * when none matches.
	 */
	public ProfessionRecipe getRecipe(String id)
	{
		for (ProfessionRecipe recipe : mRecipes)
		{
			if (recipe.mId.equalsIgnoreCase(id))
				return recipe;
		}
		return null;
	}

	public void constructRecipes()
	{
		// The explicit iterator lets the loop remove entries without a
		// ConcurrentModificationException. A recipe whose result id has no item is dropped until
		// the next load.
		Iterator<ProfessionRecipe> iter = mRecipes.iterator();
		while (iter.hasNext())
		{
			ProfessionRecipe recipe = iter.next();
			RPGItem rpgItem = mPlugin.mItemManager.getItem(recipe.mResultId);
			if (rpgItem != null)
			{
				recipe.mResult = rpgItem;
			}
			else
				iter.remove();
		}
	}

	public void loadRecipes()
	{
		mRecipes.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Recipes...");
		JsonParser parser = new JsonParser();
		File folder = new File(mPlugin.getDataFolder() + File.separator + "professions" + File.separator + "recipes");
		if (!folder.exists())
			folder.mkdirs();

		int loaded = 0;
		// Subfolders are walked recursively, and the total counts only files that parsed fully.
		for (final File file : folder.listFiles())
		{
			loaded += loadRecipesFiles(parser, file);
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Recipes!");
	}

	public void learnDefaults(Player player, ProfessionType professionType)
	{
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		for (ProfessionRecipe recipe : mRecipes)
		{
			if (recipe.mProfessionType == professionType && recipe.mDefault)
			{
				recipe.learnRecipe(data, false);
			}
		}
	}

	private int loadRecipesFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		if (file.isDirectory())
		{
			for (File recipeFile : file.listFiles())
				loaded += loadRecipesFiles(parser, recipeFile);
		}
		else
		{
			// Files not ending in .json are skipped and add nothing to the count.
			if (file.getName().endsWith(".json"))
			{
				try (FileReader reader = new FileReader(file))
				{
					JsonObject json = parser.parse(reader).getAsJsonObject();

					String id = json.get("id").getAsString();
					// valueOf matches the constant name exactly, such as "BLACKSMITH" rather than
					// the lowercase id. An unknown name throws IllegalArgumentException, which is
					// handled below.
					ProfessionType professionType = ProfessionType.valueOf(json.get("professionType").getAsString());

					ProfessionRecipe recipe = new ProfessionRecipe(id, json.get("result").getAsString(), professionType);
					recipe.mProfessionLevel = json.get("professionLevel").getAsInt();
					recipe.mResultAmount = json.get("resultAmount").getAsInt();

					JsonArray ingredients = json.get("ingredients").getAsJsonArray();
					for (JsonElement ingredientElement : ingredients)
					{
						JsonObject ingredientJson = ingredientElement.getAsJsonObject();
						recipe.mIngredients.put(ingredientJson.get("ingredient_id").getAsString(), ingredientJson.get("ingredientAmount").getAsInt());
					}

					// "default" is the only optional key. A missing required key makes json.get
					// return null and the next call throws a NullPointerException, which the last
					// handler catches, skipping this file.
					if (json.has("default"))
						recipe.mDefault = json.get("default").getAsBoolean();

					mRecipes.add(recipe);

					// Reached only when every step succeeded, so a failed file neither adds a
					// recipe nor raises the count.
					loaded++;

				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (IllegalArgumentException e)
				{
					// This handler must come before the RuntimeException one, because
					// IllegalArgumentException is its subclass and the later clause would
					// otherwise make it unreachable.
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Failed to load Recipe file " + file.getName() + ". Invalid Profession Type.");
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Failed to load Recipe file " + file.getName() + ".");
					e.printStackTrace();
				}
			}
		}



		return loaded;
	}
}
