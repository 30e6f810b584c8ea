// Stand-in for NBT-API: where the custom part of an item's tag lives inside its meta.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps the tag keys that have no place in the meta as one SNBT string in the meta's custom-tag
 * field (CraftMetaItem), so that it goes wherever the meta is copied.
 */
final class ItemTagStore {
	private ItemTagStore() {
	}

	/** The stored keys of a stack (a fresh map the caller may change). */
	static Map<String, Object> read(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		String text = meta == null ? null : get(meta);
		if (text == null || text.isEmpty()) {
			return new LinkedHashMap<>();
		}
		return NBTText.parseCompound(text);
	}

	/** Stores the keys in the meta, or clears the store when there are none. */
	static void write(ItemMeta meta, Map<String, Object> tag) {
		set(meta, tag.isEmpty() ? null : NBTText.write(tag));
	}

	private static String get(ItemMeta meta) {
		return meta instanceof CraftMetaItem ? ((CraftMetaItem) meta).getCustomTag() : null;
	}

	private static void set(ItemMeta meta, String text) {
		if (meta instanceof CraftMetaItem) {
			((CraftMetaItem) meta).setCustomTag(text);
		}
	}
}
