// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/** What an item carries besides its material and amount. */
public interface ItemMeta extends Cloneable {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	List<Component> lore();

	void lore(List<? extends Component> lore);

	boolean hasCustomModelData();

	int getCustomModelData();

	void setCustomModelData(Integer data);

	int getEnchantLevel(Enchantment enchantment);

	Map<Enchantment, Integer> getEnchants();

	boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

	boolean removeEnchant(Enchantment enchantment);

	void addItemFlags(ItemFlag... flags);

	void setUnbreakable(boolean unbreakable);

	ItemMeta clone();
}
