/*
 * Builds a consumable item that teaches a profession recipe. The item keeps the plugin and a
 * recipe id, and looks the recipe up through the recipe manager each time it is needed. Both
 * render methods build the same lore: a usage hint, a preview of the result's name and lore, then
 * the level and tier tags. use checks that the recipe exists, that the player has the profession
 * at the recipe's level and that the recipe is not yet known. It then teaches the recipe, plays a
 * one-second effect and takes one item off the stack.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGRecipe extends RPGItem implements RPGUsable {

	private Core mPlugin;
	private String mRecipeId;

	public RPGRecipe(Core plugin, JsonObject json) {
		super(json);
		mPlugin = plugin;
		// "recipe" is required; a missing key makes getAsString fail on null.
		mRecipeId = json.get("recipe").getAsString();
	}

	/**
	 * Not cached: each call asks the recipe manager again, and use handles a null result.
	 */
	public ProfessionRecipe getRecipe() {
		return mPlugin.mRecipeManager.getRecipe(mRecipeId);
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ProfessionRecipe recipe = getRecipe();
		ProfessionType professionType = recipe.mProfessionType;
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		List<String> lore = new ArrayList<String>();
		for (String str : Utils.getSplitLore("Right Click to learn how to make this Profession item.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		lore.add("");
		// Builds the result item so its display name and every lore line are copied below the hint
		// as a preview.
		ItemStack result = recipe.getResultWithRecipe(mPlugin, false, false);
		ItemMeta resultMeta = result.getItemMeta();
		lore.add(resultMeta.getDisplayName());
		List<String> resultLore = resultMeta.getLore();
		for (String str : resultLore) {
			lore.add(str);
		}
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		// The level shown here is this item's mLevel, while use checks the recipe's own
		// mProfessionLevel.
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required " + professionType.getName() + " Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Recipe" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	@Override
	public ItemStack updateItemStack(ItemStack item) {
		item = super.updateItemStack(item);
		ProfessionRecipe recipe = getRecipe();
		ProfessionType professionType = recipe.mProfessionType;
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(mTier.getColor() + mDisplayName);
		List<String> lore = new ArrayList<String>();
		for (String str : Utils.getSplitLore("Right Click to learn how to make this Profession item.", 25)) {
			lore.add(ChatColor.GRAY + str);
		}
		lore.add("");
		ItemStack result = recipe.getResultWithRecipe(mPlugin, false, false);
		ItemMeta resultMeta = result.getItemMeta();
		lore.add(resultMeta.getDisplayName());
		List<String> resultLore = resultMeta.getLore();
		for (String str : resultLore) {
			lore.add(str);
		}
		addLore(lore);
		lore.add(ChatColor.DARK_GRAY + "Consumed upon use");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required " + professionType.getName() + " Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Recipe" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	@Override
	public void fail(Player p, String message) {
		World world = p.getWorld();
		world.playSound(p.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.85f);
		world.playSound(p.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 1.2f);
		Location loc = p.getLocation().add(0, 1, 0);
		ParticleEffect.CRIT_MAGIC.display(0.5f, 0.5f, 0.5f, 0, 50, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(0.5f, 0.5f, 0.5f, 0, 15, loc, 40);
		p.sendMessage(ChatColor.RED + message);
	}

	@Override
	public void use(ItemStack itemStack, Core plugin, Player player) {
		// Checks run in order and each failure returns before anything is learned or consumed:
		// recipe exists, profession known, level high enough, recipe not already learned.
		ProfessionRecipe recipe = this.getRecipe();
		if (recipe == null) {
			fail(player, "This Recipe does not exist... Contact an admin about this.");
			return;
		}
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		ProfessionData professionData = data.getProfessionData(recipe.mProfessionType);
		if (professionData == null) {
			fail(player, "You have not learned this profession.");
			return;
		}
		if (professionData.mLevel < recipe.mProfessionLevel) {
			fail(player, "You cannot learn this Recipe, as you are not " + professionData.mProfessionType.getName() + " Level " + recipe.mProfessionLevel);
			return;
		}
		// A non-null lookup by the recipe's id means the player already knows it.
		if (professionData.getRecipe(recipe.mId) != null) {
			fail(player, "You have already learned this Recipe!");
			return;
		}

		recipe.learnRecipe(data, true);
		Location loc = player.getLocation().add(0, 1, 0);
		World world = player.getWorld();
		world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.25f);
		world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.4f);
		world.playSound(loc, Sound.ITEM_BOOK_PAGE_TURN, 1f, 1);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 65, loc, 40);
		ParticleEffect.END_ROD.display(player, 0, 0, 0, 0.175f, 30, loc, 40);
		// Runs every tick from now and cancels itself after drawing the 20th frame, about one
		// second. Each frame lifts the centre 0.15 blocks, 3 blocks in all, and turns it 15
		// degrees. Two points 180 degrees apart are drawn on a circle of radius 1.
		new BukkitRunnable() {
			// loc was raised by one block, so the spiral starts at the player's feet.
			Location l = loc.clone().subtract(0, 1, 0);
			double rotation = 0;
			int t = 0;

			@Override
			public void run() {
				t++;
				l.add(0, 0.15, 0);
				rotation += 15;
				for (int i = 0; i < 2; i++) {
					double radian = FastMath.toRadians(rotation + i * 180);
					l.add(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
					ParticleEffect.SPELL_INSTANT.display(player, 0.2f, 0.2f, 0.2f, 0, 2, l, 40);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 228, 166, 0.3, 0.3, 0.3, l, 3);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 191, 0, 0.3, 0.3, 0.3, l, 3);
					// Undoes the offset from 526 so l stays on the centre axis for the next point
					// and the next tick.
					l.subtract(FastMath.cos(radian) * 1, 0, FastMath.sin(radian) * 1);
				}
				if (t >= 20) {
					cancel();
				}
			}
		}.runTaskTimer(plugin, 0 ,1);
		// One item is consumed after the effect is scheduled; a stack of 1 drops to 0.
		itemStack.setAmount(itemStack.getAmount() - 1);
		Utils.updateInventory(player);
	}
}
