// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** The meta of dyed leather armour. */
public interface LeatherArmorMeta extends ItemMeta {
	void setColor(Color color);

	@Override
	LeatherArmorMeta clone();
}
