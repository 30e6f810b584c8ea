// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Picks the meta class for a material and converts metas between materials. */
public final class CraftItemMetas {
	private CraftItemMetas() {
	}

	public static boolean isAir(Material type) {
		return type == null || type.isAir();
	}

	/** A fresh, empty meta for the material; null for air. */
	public static ItemMeta create(Material type) {
		if (isAir(type)) {
			return null;
		}
		return convert(new CraftMetaItem(), type);
	}

	/** A copy of the meta, of the class the material needs (the common part kept). */
	public static ItemMeta convert(ItemMeta meta, Material type) {
		CraftMetaItem from = (CraftMetaItem) meta;
		switch (kind(type)) {
			case "skull": return new CraftMetaSkull(from);
			case "potion": return new CraftMetaPotion(from);
			case "leather": return new CraftMetaLeatherArmor(from);
			case "book": return new CraftMetaBook(from);
			case "map": return new CraftMetaMap(from);
			default: return new CraftMetaItem(from);
		}
	}

	public static boolean isEmpty(ItemMeta meta) {
		return ((CraftMetaItem) meta).isEmpty();
	}

	/** 1 for tools, armour, potions and other unstackables, 16 for a few, else 64. */
	public static int maxStackSize(Material type) {
		// This is guessed from name patterns, while the server reads each material's own maximum.
		if (type == null) {
			return 64;
		}
		String name = type.name();
		if (name.endsWith("_SWORD") || name.endsWith("_AXE") || name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL")
				|| name.endsWith("_HOE") || name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
				|| name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") || name.endsWith("POTION")
				|| name.endsWith("_BOOK") || name.equals("BOW")
				|| name.equals("CROSSBOW") || name.equals("TRIDENT") || name.equals("SHIELD")
				|| name.equals("FISHING_ROD") || name.equals("ELYTRA") || name.endsWith("_BUCKET")
				|| name.equals("SADDLE") || name.equals("TOTEM_OF_UNDYING") || name.equals("SHEARS")) {
			return 1;
		}
		if (name.endsWith("_SIGN") || name.equals("ENDER_PEARL") || name.equals("SNOWBALL") || name.equals("EGG")
				|| name.equals("BUCKET") || name.equals("HONEY_BOTTLE") || name.endsWith("_BANNER")) {
			return 16;
		}
		return 64;
	}

	/**
	 * The server has more meta kinds. Banners, fireworks and others get a plain CraftMetaItem
	 * here.
	 */
	private static String kind(Material type) {
		String name = type.name();
		if (name.equals("PLAYER_HEAD")) {
			return "skull";
		}
		if (name.equals("POTION") || name.equals("SPLASH_POTION") || name.equals("LINGERING_POTION")
				|| name.equals("TIPPED_ARROW")) {
			return "potion";
		}
		if (name.startsWith("LEATHER_")) {
			return "leather";
		}
		if (name.equals("WRITTEN_BOOK") || name.equals("WRITABLE_BOOK")) {
			return "book";
		}
		if (name.equals("FILLED_MAP")) {
			return "map";
		}
		return "plain";
	}
}
