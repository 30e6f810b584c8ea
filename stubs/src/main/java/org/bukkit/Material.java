// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.inventory.EquipmentSlot;

/** Item and block types: the ones the plug-in names, and the stand-in world's ground. */
public enum Material {
	ACACIA_BOAT(Kind.ITEM),
	AIR(Kind.AIR),
	AMETHYST_SHARD(Kind.ITEM),
	ANVIL(Kind.SOLID),
	APPLE(Kind.ITEM),
	ARROW(Kind.ITEM),
	BARREL(Kind.SOLID),
	BARRIER(Kind.SOLID),
	BEDROCK(Kind.SOLID),
	BELL(Kind.SOLID),
	BIRCH_BOAT(Kind.ITEM),
	BLACK_STAINED_GLASS_PANE(Kind.SOLID),
	BLAST_FURNACE(Kind.SOLID),
	BLAZE_POWDER(Kind.ITEM),
	BLAZE_ROD(Kind.ITEM),
	BLUE_BED(Kind.SOLID),
	BLUE_STAINED_GLASS_PANE(Kind.SOLID),
	BONE(Kind.ITEM),
	BONE_BLOCK(Kind.SOLID),
	BONE_MEAL(Kind.ITEM),
	BOOK(Kind.ITEM),
	BOW(Kind.ITEM),
	BREWING_STAND(Kind.SOLID),
	BROWN_SHULKER_BOX(Kind.SOLID),
	CHEST(Kind.SOLID),
	CHIPPED_ANVIL(Kind.SOLID),
	COARSE_DIRT(Kind.SOLID),
	COBWEB(Kind.PLANT),
	COMMAND_BLOCK(Kind.SOLID),
	COMPOSTER(Kind.SOLID),
	CRAFTING_TABLE(Kind.SOLID),
	CYAN_STAINED_GLASS_PANE(Kind.SOLID),
	DAMAGED_ANVIL(Kind.SOLID),
	DARK_OAK_BOAT(Kind.ITEM),
	DIAMOND(Kind.ITEM),
	DIAMOND_AXE(Kind.ITEM),
	DIAMOND_BLOCK(Kind.SOLID),
	DIAMOND_BOOTS(Kind.ITEM),
	DIAMOND_CHESTPLATE(Kind.ITEM),
	DIAMOND_HOE(Kind.ITEM),
	DIAMOND_SHOVEL(Kind.ITEM),
	DIAMOND_SWORD(Kind.ITEM),
	DIRT(Kind.SOLID),
	DROPPER(Kind.SOLID),
	ENCHANTED_BOOK(Kind.ITEM),
	ENCHANTING_TABLE(Kind.SOLID),
	ENDER_CHEST(Kind.SOLID),
	ENDER_EYE(Kind.ITEM),
	ENDER_PEARL(Kind.ITEM),
	EXPERIENCE_BOTTLE(Kind.ITEM),
	FEATHER(Kind.ITEM),
	FISHING_ROD(Kind.ITEM),
	FLETCHING_TABLE(Kind.SOLID),
	FLINT(Kind.ITEM),
	FURNACE(Kind.SOLID),
	GLOWSTONE_DUST(Kind.ITEM),
	GOLDEN_SWORD(Kind.ITEM),
	GOLD_BLOCK(Kind.SOLID),
	GOLD_INGOT(Kind.ITEM),
	GRASS_BLOCK(Kind.SOLID),
	GRAY_CONCRETE_POWDER(Kind.SOLID),
	GRAY_STAINED_GLASS_PANE(Kind.SOLID),
	GRAY_WOOL(Kind.SOLID),
	GREEN_CONCRETE(Kind.SOLID),
	GREEN_CONCRETE_POWDER(Kind.SOLID),
	GRINDSTONE(Kind.SOLID),
	HOPPER(Kind.SOLID),
	IRON_AXE(Kind.ITEM),
	IRON_BOOTS(Kind.ITEM),
	IRON_CHESTPLATE(Kind.ITEM),
	IRON_HELMET(Kind.ITEM),
	IRON_HOE(Kind.ITEM),
	IRON_HORSE_ARMOR(Kind.ITEM),
	IRON_INGOT(Kind.ITEM),
	IRON_LEGGINGS(Kind.ITEM),
	IRON_PICKAXE(Kind.ITEM),
	IRON_SHOVEL(Kind.ITEM),
	IRON_SWORD(Kind.ITEM),
	JUKEBOX(Kind.SOLID),
	JUNGLE_BOAT(Kind.ITEM),
	KNOWLEDGE_BOOK(Kind.ITEM),
	LEATHER(Kind.ITEM),
	LIGHT_BLUE_STAINED_GLASS_PANE(Kind.SOLID),
	LILY_PAD(Kind.PLANT),
	LIME_CONCRETE(Kind.SOLID),
	LIME_STAINED_GLASS_PANE(Kind.SOLID),
	MAGENTA_GLAZED_TERRACOTTA(Kind.SOLID),
	MAGENTA_STAINED_GLASS_PANE(Kind.SOLID),
	MAP(Kind.ITEM),
	MOJANG_BANNER_PATTERN(Kind.ITEM),
	MUSIC_DISC_13(Kind.ITEM),
	NAME_TAG(Kind.ITEM),
	NETHERITE_AXE(Kind.ITEM),
	NETHERITE_SWORD(Kind.ITEM),
	NETHER_STAR(Kind.ITEM),
	NETHER_WART_BLOCK(Kind.SOLID),
	OAK_BOAT(Kind.ITEM),
	OAK_LEAVES(Kind.SOLID),
	OAK_SIGN(Kind.PLANT),
	ORANGE_STAINED_GLASS_PANE(Kind.SOLID),
	PAPER(Kind.ITEM),
	PLAYER_HEAD(Kind.SOLID),
	POTION(Kind.ITEM),
	PURPLE_CONCRETE(Kind.SOLID),
	PURPLE_GLAZED_TERRACOTTA(Kind.SOLID),
	PURPLE_STAINED_GLASS_PANE(Kind.SOLID),
	REDSTONE(Kind.ITEM),
	REDSTONE_BLOCK(Kind.SOLID),
	REDSTONE_WIRE(Kind.PLANT),
	RED_CONCRETE(Kind.SOLID),
	RED_DYE(Kind.ITEM),
	RED_STAINED_GLASS_PANE(Kind.SOLID),
	REPEATER(Kind.PLANT),
	ROTTEN_FLESH(Kind.ITEM),
	SADDLE(Kind.ITEM),
	SCUTE(Kind.ITEM),
	SHEARS(Kind.ITEM),
	SHIELD(Kind.ITEM),
	SKELETON_SKULL(Kind.SOLID),
	SKULL_BANNER_PATTERN(Kind.ITEM),
	SLIME_BALL(Kind.ITEM),
	SMOKER(Kind.SOLID),
	SPECTRAL_ARROW(Kind.ITEM),
	SPRUCE_BOAT(Kind.ITEM),
	SPRUCE_PLANKS(Kind.SOLID),
	STICK(Kind.ITEM),
	STONE(Kind.SOLID),
	SUNFLOWER(Kind.PLANT),
	TNT(Kind.SOLID),
	TRAPPED_CHEST(Kind.SOLID),
	TRIDENT(Kind.ITEM),
	TUBE_CORAL_BLOCK(Kind.SOLID),
	VOID_AIR(Kind.AIR),
	WHITE_STAINED_GLASS_PANE(Kind.SOLID),
	WHITE_WOOL(Kind.SOLID),
	WRITABLE_BOOK(Kind.ITEM),
	WRITTEN_BOOK(Kind.ITEM),
	YELLOW_CONCRETE(Kind.SOLID),
	YELLOW_STAINED_GLASS_PANE(Kind.SOLID),
	ZOMBIE_HEAD(Kind.SOLID);

	/** What a material is, as far as the plug-in asks: air, a block without collision, a solid block, or an item. */
	private enum Kind {
		AIR,
		PLANT,
		SOLID,
		ITEM
	}

	private final Kind kind;

	Material(Kind kind) {
		this.kind = kind;
	}

	public NamespacedKey getKey() {
		return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
	}

	public boolean isAir() {
		return kind == Kind.AIR;
	}

	public boolean isSolid() {
		return kind == Kind.SOLID;
	}

	/** The slot the item is worn in, from its name (heads and skulls on the head). */
	public EquipmentSlot getEquipmentSlot() {
		// Only the name is checked, so a block-only material such as REDSTONE_WIRE gives HAND
		// here, whereas Bukkit's getEquipmentSlot throws IllegalArgumentException for a material
		// that is not an item.
		String name = name();
		if (name.endsWith("_HELMET") || name.endsWith("_HEAD") || name.endsWith("_SKULL")) {
			return EquipmentSlot.HEAD;
		}
		if (name.endsWith("_CHESTPLATE")) {
			return EquipmentSlot.CHEST;
		}
		if (name.endsWith("_LEGGINGS")) {
			return EquipmentSlot.LEGS;
		}
		if (name.endsWith("_BOOTS")) {
			return EquipmentSlot.FEET;
		}
		if (this == SHIELD) {
			return EquipmentSlot.OFF_HAND;
		}
		return EquipmentSlot.HAND;
	}

	/** The material of that name (any case, spaces as underscores, an optional minecraft: prefix), or null. */
	public static Material matchMaterial(String name) {
		// A null name gives null in this stub, unlike Bukkit, whose matchMaterial throws
		// IllegalArgumentException for null.
		if (name == null) {
			return null;
		}
		String filtered = name;
		if (filtered.startsWith("minecraft:")) {
			filtered = filtered.substring("minecraft:".length());
		}
		filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
		try {
			return valueOf(filtered);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
