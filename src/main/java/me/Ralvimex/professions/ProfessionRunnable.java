/*
 * Holds the state of one in-progress profession craft: the result item and amount, the consumed
 * ingredient stacks, and the owning profession data. spawnItem places a motionless display of the
 * result that cannot be picked up, and giveItem hands the result to the player. failsafe returns
 * the ingredients instead and then cancels. Cancelling clears the profession data's runnable
 * reference and removes the display item 40 ticks later. run has an empty body here.
 */
package me.Ralvimex.professions;

import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ProfessionRunnable extends BukkitRunnable {
	public RPGItem mResult;
	public int mResultAmount = 1;
	public List<ItemStack> mIngredients;
	public ProfessionData mProfessionData;
	private Item mItem;

	public ProfessionRunnable(RPGItem result, List<ItemStack> ingredients) {
		mResult = result;
		mIngredients = ingredients;
	}

	@Override
	public void run() {

	}

	public void failsafe(Player player) {
		InventoryUtils.giveItems(player, mIngredients, false);
		cancel();
	}

	public void spawnItem(Location loc) {
		ItemStack itemStack = mResult.getItemStack();
		itemStack.setAmount(mResultAmount);

		Item item = loc.getWorld().dropItem(loc, itemStack);
		item.setGravity(false);
		item.setInvulnerable(true);
		item.setVelocity(new Vector(0, 0, 0));
		// The maximum pickup delay, zero gravity, zero velocity and invulnerability keep the
		// display item in place, and the scoreboard tag labels it.
		item.setPickupDelay(Integer.MAX_VALUE);
		item.addScoreboardTag("RemoveOnEnableTag");

		mItem = item;
	}

	@Override
	public void cancel() {
		super.cancel();

		new BukkitRunnable() {
			@Override
			public void run() {
				mItem.remove();
			}
		}.runTaskLater(Core.getInstance(), 40);

		mProfessionData.mRunnable = null;
	}

	public void giveItem(Player player) {
		ItemStack item = mResult.getItemStack();
		item.setAmount(mResultAmount);
		InventoryUtils.giveItems(player, Arrays.asList(item), false);
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', mResult.mTier.getSubColor() + "[+"
				+ mResultAmount + mResult.mTier.getColor() + " " + mResult.mDisplayName + mResult.mTier.getSubColor() + "]"));
	}
}
