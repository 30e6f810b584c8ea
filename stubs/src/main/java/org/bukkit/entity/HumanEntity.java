// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

/** A human-like entity: a player, or an NPC shaped like one. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
	/**
	 * Unlike Bukkit's HumanEntity, this interface does not extend AnimalTamer, so a player here
	 * cannot be used where a tamer is expected.
	 */
	@Override
	PlayerInventory getInventory();

	InventoryView openInventory(Inventory inventory);

	void openInventory(InventoryView view);

	InventoryView openMerchant(Merchant merchant, boolean force);

	void closeInventory();

	InventoryView getOpenInventory();

	ItemStack getItemOnCursor();

	void setItemOnCursor(ItemStack item);

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	int getCooldown(Material material);

	void setCooldown(Material material, int ticks);

	boolean isBlocking();

	boolean discoverRecipe(NamespacedKey recipe);

	int discoverRecipes(Collection<NamespacedKey> recipes);

	int undiscoverRecipes(Collection<NamespacedKey> recipes);

	Set<NamespacedKey> getDiscoveredRecipes();
}
